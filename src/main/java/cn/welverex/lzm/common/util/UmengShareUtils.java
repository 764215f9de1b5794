/*
 * Holds integer share-type codes, most of them paired with a site-relative page path under
 * /oa/shareBlock/. Types 50523, 5 and 6 have no path constant here, and the guide path has no type
 * code.
 */
package cn.welverex.lzm.common.util;

public class UmengShareUtils {

	//分享---sdw分享城市
	public static final int SHARE_TYPE_SDW = 50523;

	//分享---商品详情
	public static final int SHARE_TYPE_GOODS = 1;
	public static final String SHARE_TYPE_GOODS_URL = "/oa/shareBlock/goods.html";

	//分享---商家店铺
	public static final int SHARE_TYPE_SHOP = 2;
	/**
	 * Share type 2 has two paths, one for goods stores and one for food shops.
	 */
	public static final String SHARE_TYPE_GOODS_SHOP_URL = "/oa/shareBlock/qualityStore.html";
	/**
	 * Both shop paths share the type code SHARE_TYPE_SHOP, so the code alone does not pick one.
	 */
	public static final String SHARE_TYPE_FOOD_SHOP_URL = "/oa/shareBlock/shop.html";

	//分享---资讯
	public static final int SHARE_TYPE_INFORMATION = 3;
	public static final String SHARE_TYPE_INFORMATION_URL = "/oa/shareBlock/information.html";

	//分享---活动
	public static final int SHARE_TYPE_ACTIVITY = 4;
	public static final String SHARE_TYPE_ACTIVITY_URL ="/oa/shareBlock/activity.html";

	//分享---发布焦虑
	public static final int SHARE_TYPE_RELEASE_ANXIETY = 5;

	//分享---H5界面
	public static final int SHARE_TYPE_H5 = 6;
	
	//分享---平台功能详情
	public static final int SHARE_TYPE_PLATFORM_SERVICE_DETAIL = 7;
	/**
	 * The paths are relative and begin with a slash, so they need a host prefix to form a full
	 * address.
	 */
	public static final String SHARE_TYPE_PLATFORM_SERVICE_DETAIL_URL = "/oa/shareBlock/menuContent.html";

	//分享---平台中心---身边事详情
	public static final int SHARE_TYPE_PLATFORM_NEWS_DETAIL = 8;
	public static final String SHARE_TYPE_PLATFORM_NEWS_DETAIL_URL = "/oa/shareBlock/menuInfo.html";

	//分享---积分商品详情
	public static final int SHARE_TYPE_INTEGRAL_GOODS = 9;
	public static final String SHARE_TYPE_INTEGRAL_GOODS_URL= "/oa/shareBlock/integralGoods.html";

	//分享---积分夺宝商品详情
	public static final int SHARE_TYPE_INTEGRAL_TREASURE_GOODS = 10;
	public static final String SHARE_TYPE_INTEGRAL_TREASURE_GOODS_URL = "/oa/shareBlock/treasureGoods.html";

	//分享---领导带你逛
	public static final String SHARE_TYPE_GUIDE_URL = "/oa/shareBlock/guide.html";
}
