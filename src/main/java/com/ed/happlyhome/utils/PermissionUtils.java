/*
 * Requests runtime permissions through RxPermissions and reports the outcome as 1 for granted or 0
 * otherwise, held in the static falg that all calls share.
 */
package com.ed.happlyhome.utils;

import android.app.Activity;

import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

public class PermissionUtils {

    public static final String TAG = "PermissionUtils";
    private static int falg;


    public static int setPermission(Activity mActivity, String[] permission) {

        // A null array skips the request and returns whatever falg held from the last call, or 0
        // if there was none.
        if (permission == null)
            return falg;

        RxPermissions rxPermission = new RxPermissions(mActivity);
        rxPermission
                .request(permission)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (!granted) {
                            falg = 0;
                        } else {
                            falg = 1;
                        }
                    }
                });

        // falg is set in the subscriber callback; if that callback runs after this line, the value
        // returned comes from an earlier request.
        return falg;
    }
}
