// Stand-in for MiPush's MiPushClient (not served by any registry). There is no MiPush service in
// this build: registration is only logged and yields no token.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.util.Log;

public class MiPushClient {
    private MiPushClient() {
    }

    public static void registerPush(Context context, String appId, String appKey) {
        Log.i("MiPushClient", "MiPush is not available: no token");
    }
}
