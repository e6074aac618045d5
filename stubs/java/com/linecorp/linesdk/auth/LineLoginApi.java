// Stand-in for the LINE SDK's LineLoginApi (not served by any registry). LINE sign-in is not part of
// this build: asking for the sign-in screen fails as if the LINE app were missing, and any result
// handed back reads as cancelled, so the app's own failure paths run.
package com.linecorp.linesdk.auth;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

public class LineLoginApi {
    private LineLoginApi() {
    }

    public static Intent getLoginIntent(Context context, String channelId) {
        throw new ActivityNotFoundException("LINE sign-in is not available");
    }

    public static LineLoginResult getLoginResultFromIntent(Intent intent) {
        return new LineLoginResult(LineLoginResult.ResponseCode.CANCEL, "LINE sign-in is not available");
    }
}
