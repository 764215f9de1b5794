/*
 * Declares an ARouter provider contract that returns a configuration string for one of three
 * integer type keys.
 */
package cn.welverex.lzm.common.data.service;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface IConfigService extends IProvider {

    int CUSTOMER_SERVICE_PHONE = 1;
    int SERVICE_TELEPHONE = 2;
    int EXPRESS_SERVICE_PHONE = 3;

    /**
     * @param type 配置类型
     * @return 返回对应的配置信息
     */
    String getConfig(int type);
}
