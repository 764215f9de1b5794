// Stand-in for the eshore campus Wi-Fi SDK (cn.eshore.wifisdk), an unserved vendor SDK: the answer of one portal call,
// whether it reached the portal and the portal's JSON reply.
package cn.eshore.wifisdk;

public interface WifiSDKResultListener {
    void onResult(boolean success, String result);
}
