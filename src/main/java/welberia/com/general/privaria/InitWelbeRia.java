package welberia.com.general.privaria;

import android.app.Application;

import com.privaria.utils.HttpRequestManager;

/**
 * Application-level start and stop of the camera part, and the push channel in use.
 */
public class InitWelbeRia {

    public enum PushType {
        FCM_PUSH, MI_PUSH, MI_OR_FCM_PUSH, HMS_PUSH, HMS_OR_FCM_PUSH, OPPO_PUSH, OPPO_OR_FCM_PUSH,
        VIVO_PUSH, VIVO_OR_FCM_PUSH, WX_PUSH
    }

    /** Without Google services and without a vendor push, the WeChat official account is used. */
    public static PushType mPushType = PushType.WX_PUSH;

    private final Application mApplication;

    public InitWelbeRia(Application application) {
        mApplication = application;
    }

    /** Starts the HTTP worker used by the WeChat login, firmware and app update checks. */
    public void initVIA() {
        if (HttpRequestManager.instance() == null) {
            HttpRequestManager.create();
        }
    }

    /** Stops the HTTP worker started by initVIA. */
    public void onTerminate() {
        if (HttpRequestManager.instance() != null) {
            HttpRequestManager.destory();
        }
    }
}
