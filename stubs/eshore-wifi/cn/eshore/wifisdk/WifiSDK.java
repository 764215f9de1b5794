// Stand-in for the eshore campus Wi-Fi SDK (cn.eshore.wifisdk), an unserved vendor SDK. There is no carrier portal here,
// so every call reaches no portal: register, login and logout answer unsuccessfully with a failure code.
package cn.eshore.wifisdk;

import android.content.Context;

public class WifiSDK {
    private static final String NO_PORTAL = "{\"code\":\"-1\",\"msg\":\"no portal\"}";

    public WifiSDK(Context context, String appKey, String appSecret) {
    }

    public void register(String phone, String password, String type, WifiSDKResultListener listener) {
        listener.onResult(false, NO_PORTAL);
    }

    public void login(String phone, String password, String type, WifiSDKResultListener listener) {
        listener.onResult(false, NO_PORTAL);
    }

    public void logout(String phone, WifiSDKResultListener listener) {
        listener.onResult(false, NO_PORTAL);
    }
}
