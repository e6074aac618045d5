/*
 * Reads a LINE login result from an Intent on a worker thread and, when the login succeeded,
 * fetches the LINE profile and stores it in the current cloud user record. The listener hears
 * onSuccess or onError from that worker thread, and a cancelled login calls neither.
 */
package com.privaria.utils.line;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.linecorp.linesdk.LineApiResponse;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.api.LineApiClient;
import com.linecorp.linesdk.api.LineApiClientBuilder;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.privaria.cloud.CloudConfig;
import com.privaria.utils.ThreadManager;

public class LINEManager {

    /**
     * Keeps the context from the first getInstance call; contexts passed later are ignored.
     */
    public static LINEManager mInstance;

    private Context mContext;

    private LINEManager(Context c){
        mContext = c;
    }

    public static LINEManager getInstance(Context c){
        if (mInstance == null) {
            mInstance = new LINEManager(c);
        }
        return mInstance;
    }

    public interface LINEListerner {
        void onSuccess();
        void onError();
    }

    public void setUserInfo(final Intent intent, final LINEListerner listener) {
        Runnable r = new Runnable() {
            @Override
            public void run() {

                // For normal login
                LineLoginResult resultLine = LineLoginApi.getLoginResultFromIntent(intent);

                // SUCCESS fetches the profile, CANCEL only logs, and every other code reports an
                // error and then logs the error data.
                switch (resultLine.getResponseCode()) {

                    case SUCCESS:
                        // Login successful
                        LineApiClientBuilder apiClientBuilder = new LineApiClientBuilder(mContext, "00000000000");
                        LineApiClient apiClient = apiClientBuilder.build();
                        // getProfile is a blocking network call, which is why this block runs on
                        // the normal pool rather than on the caller's thread.
                        LineApiResponse<LineProfile> response = apiClient.getProfile();

                        // The response data is null when the profile call failed, and that case
                        // goes to onError.
                        LineProfile profile = response.getResponseData();
                        if (profile != null){
                            CloudConfig.LoginUser user = CloudConfig.curUser();
                            // Resetting first means a missing picture URL leaves imageurl as reset
                            // set it rather than holding a previous user's value.
                            user.reset();
                            user.openid = "";
                            user.unionid = "LI:" + profile.getUserId();
                            user.nickname = profile.getDisplayName();
                            Uri uri = profile.getPictureUrl();
                            if (uri != null)
                                user.imageurl = uri.toString();
                            user.save();
                            listener.onSuccess();
                        } else {
                            listener.onError();
                        }

                        break;

                    case CANCEL:
                        // Login canceled by user
                        Log.e("ERROR", "line Login Canceled by user!!");
                        // No listener call here, so a caller waiting on the listener hears nothing
                        // after a cancel.
                        break;

                    default:
                        listener.onError();
                        // login flow failed
                        Log.e("ERROR", "Login FAILED!");
                        Log.e("ERROR", resultLine.getErrorData().toString());
                }
            }
        };

        ThreadManager.getNormalPool().execute(r);
    }
}
