package cn.welverex.lzm.common.util;

//扫码相关枚举
public class CodeUtils {
	
	// 成功
	public static final int RESULT_SUCCESS = 0x00011111;
	
	// 解析结果 key
	public static final String RESULT_STRING = "result_string"; 
			//解析结果类型
	public static final String RESULT_TYPE = "result_type";

	// 订单列表积分从大到小排序
	public static final int INTEGRAL_DES = 21;
	// 订单列表积分从小到大排序
	public static final int INTEGRAL_ASC = 22;

	// 最热从大到小排序
	public static final int HOT_DES = 11;
	// 最热从小到大排序
	public static final int HOT_ASC = 12;

	/**
	 * 分页的每一页数量
	 */
	public static final int PAGE_SIZE = 20;
}
