// Stand-in for Ali cloud push's GCM channel register (com.alibaba.sdk.android.push.register), an unserved vendor SDK
// (plain: no vendor channel here, so registering joins none).
package com.alibaba.sdk.android.push.register;

import android.content.Context;

public class GcmRegister {
    public static void register(Context context, String appId, String appKey) {
    }
}
