// Stand-in for the old WeChat SDK's WXAPIFactory (not served by any registry).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApiImplV10(context, appId, checkSignature);
    }
}
