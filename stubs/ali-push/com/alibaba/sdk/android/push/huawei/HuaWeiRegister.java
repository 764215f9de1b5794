// Stand-in for Ali cloud push's Huawei channel register (com.alibaba.sdk.android.push.huawei), an unserved vendor SDK (plain:
// no vendor channel here, so registering joins none).
package com.alibaba.sdk.android.push.huawei;

import android.app.Application;

public class HuaWeiRegister {
    public static void register(Application application) {
    }
}
