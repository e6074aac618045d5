// Stand-in for the old WeChat SDK's IWXAPI (not served by any registry): the calls the app makes.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

    boolean sendReq(com.tencent.mm.sdk.modelbase.BaseReq req);
}
