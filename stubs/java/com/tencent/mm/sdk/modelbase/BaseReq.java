// Stand-in for the old WeChat SDK's BaseReq (not served by any registry). No request types are
// used by the app; this is only the type its handler receives.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;
}
