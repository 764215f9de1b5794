/*
 * Returns config values by type from a service that is looked up by route path and cached
 * statically. If the lookup fails, it returns null or throws NullPointerException when required.
 */
package cn.welverex.lzm.common.util;

import cn.welverex.lzm.common.data.service.IConfigService;

public class ConfigUtil {
    private static IConfigService configService;

    public static String getConfig(int type, boolean required) {
        if (configService == null)
            configService = (IConfigService) ARouterUtil.Companion.navigation("/common/ConfigService");
        if (configService != null) {
            return configService.getConfig(type);
        } else if (required) {
            throw new NullPointerException("obtain service failed!!!!");
        }
        return null;
    }
}
