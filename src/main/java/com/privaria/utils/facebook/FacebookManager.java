/*
 * Runs a Facebook login and copies the resulting profile into the current cloud user record. login
 * stores the listener, creates a fresh CallbackManager, registers the shared callback with
 * LoginManager and starts the login from the stored context, which must be an Activity. The
 * hosting Activity must then pass its result to handleActivityResult for the callback to fire. On
 * success the cached Profile is used if present; otherwise a Graph API request fetches it before
 * the record is saved and the listener is told.
 */
package com.privaria.utils.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.privaria.cloud.CloudConfig;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class FacebookManager {
    public static final String TAG = "VEyes_FacebookManager";

    /**
     * Shared instance; it keeps the context from the first getInstance call until onDestroy clears
     * it.
     */
    public static FacebookManager mInstance;

    private Context mContext;
    /**
     * Set only by login, so calling handleActivityResult before any login leaves nothing to
     * forward to.
     */
    private CallbackManager mFacebookCallbackManager;

    private FacebookLoginListener mListener;

    /**
     * One callback object serves every login and reports through whichever listener the latest
     * login call stored.
     */
    FacebookCallback<LoginResult> loginCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            Log.d(TAG, "onSuccess: ");
            Profile profile = Profile.getCurrentProfile();
            if (profile != null) {
                CloudConfig.LoginUser user = CloudConfig.curUser();
                // Reset clears earlier fields first, so only the values assigned below survive;
                // the FB: prefix keeps Facebook ids apart from the LI: and WX: ids stored by the
                // other helpers.
                user.reset();
                user.openid = "";
                user.nickname = profile.getName();
                user.unionid = "FB:" + profile.getId();
                user.imageurl = profile.getProfilePictureUri(150, 150).toString();
                user.save();
                mListener.onSuccess();
            } else {
                // No cached profile yet: fetch it from the Graph API
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        if (object != null) {
                            String id = object.optString("id", null);
                            String fn = object.optString("first_name", null);
                            String mdn = object.optString("middle_name", null);
                            String ln = object.optString("last_name", null);
                            String nm = object.optString("name", null);
                            String lnk = object.optString("link", null);

                            // The record is updated only when both id and name came back;
                            // otherwise it stays as login's reset left it.
                            if (id != null && nm != null) {
                                Profile profile = new Profile(id, fn, mdn, ln, nm, Uri.parse(lnk));

                                // Caching the profile lets a later login take the cached branch
                                // above without another request.
                                Profile.setCurrentProfile(profile);

                                CloudConfig.LoginUser user = CloudConfig.curUser();
                                user.reset();
                                user.openid = "";
                                user.nickname = profile.getName();
                                user.unionid = "FB:" + id;
                                user.imageurl = profile.getProfilePictureUri(150, 150).toString();
                                user.save();
                            }
                            // Success is reported for any non-null object, including when the
                            // record was not updated.
                            mListener.onSuccess();
                        } else {
                            // A missing object is reported as an error that carries no exception.
                            mListener.onError(null);
                        }
                    }
                });
                Bundle params = new Bundle();
                // These fields match the keys read in onCompleted; any field the reply lacks is
                // read as null.
                params.putString("fields", "id,first_name,middle_name,last_name,name,link");
                request.setParameters(params);
                // The request runs in the background, so the listener is called later from
                // onCompleted rather than from this onSuccess.
                request.executeAsync();
            }
        }

        @Override
        public void onCancel() {
            Log.d(TAG, "onCancel: ");
            mListener.onCancel();
        }

        @Override
        public void onError(FacebookException error) {
            Log.d(TAG, "onError: ");
            mListener.onError(error);
        }
    };

    private FacebookManager(Context c){
        mContext = c;
    }

    public static FacebookManager getInstance(Context c) {
        if (mInstance == null) {
            // Later calls ignore their context, so the first caller's context is the one login
            // uses.
            mInstance = new FacebookManager(c);
        }
        return mInstance;
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "handleActivityResult: ");
        // Must follow login, which creates the callback manager this forwards to.
        mFacebookCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void login(FacebookLoginListener listener) {
        Log.d(TAG, "login: ");
        mListener = listener;
        // A new manager is created for each login, and handleActivityResult forwards to the latest
        // one.
        mFacebookCallbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(mFacebookCallbackManager, loginCallback);
        // Clearing the user before the login starts leaves it empty if the login is cancelled or
        // fails.
        CloudConfig.curUser().reset();

        // Only the public_profile read permission is requested.
        String publish_actions = "public_profile";
        List<String> permissionNeeds = Arrays.asList(publish_actions);

        // Throws ClassCastException unless the context first given to getInstance is an Activity.
        LoginManager.getInstance().logInWithReadPermissions((Activity)mContext, permissionNeeds);
    }

    public void onDestroy() {
        // Clearing the static reference makes the next getInstance build a new manager with that
        // call's context.
        if (mInstance != null){
            mInstance = null;
        }
    }

    public interface FacebookLoginListener{
        void onSuccess();
        void onCancel();
        void onError(FacebookException error);
    }
}
