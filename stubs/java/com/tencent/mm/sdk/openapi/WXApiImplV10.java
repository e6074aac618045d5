// Stand-in for the old WeChat SDK's IWXAPI implementation WXApiImplV10 (not served by any
// registry). WeChat is not part of this build: every intent handed in is answered with a sign-in
// response saying WeChat is unavailable, so the app's failure path runs. registerApp keeps the
// foreground/background statistics, whose runnables are the classes BackgroundReport and
// ForegroundReport in src/main/java.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

final class WXApiImplV10 implements IWXAPI {
    static ActivityLifecycleCb activityCb;

    private final Context context;

    WXApiImplV10(Context context, String appId, boolean checkSignature) {
        this.context = context;
    }

    @Override
    public boolean registerApp(String appId) {
        if (activityCb == null && context != null
                && context.getApplicationContext() instanceof Application) {
            Application app = (Application) context.getApplicationContext();
            activityCb = new ActivityLifecycleCb(app);
            app.registerActivityLifecycleCallbacks(activityCb);
        }
        return true;
    }

    /** WeChat is not installed here: no request reaches it. */
    @Override
    public boolean sendReq(com.tencent.mm.sdk.modelbase.BaseReq req) {
        return false;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || handler == null)
            return false;
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_UNSUPPORT;
        resp.errStr = "WeChat is not available";
        handler.onResp(resp);
        return true;
    }

    /** Reports app foreground/background changes, each after a short settling delay. */
    static final class ActivityLifecycleCb implements Application.ActivityLifecycleCallbacks {
        private static final long DELAY_MS = 800;

        final Context context;
        boolean isForeground;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final Runnable onBackground;
        private final Runnable onForeground;

        ActivityLifecycleCb(Context context) {
            this.context = context;
            this.onBackground = new BackgroundReport(this);
            this.onForeground = new ForegroundReport(this);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            handler.removeCallbacks(onBackground);
            handler.postDelayed(onForeground, DELAY_MS);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            handler.removeCallbacks(onForeground);
            handler.postDelayed(onBackground, DELAY_MS);
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
