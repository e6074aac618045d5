// Stand-in for RxPermissions (not served by any registry), on RxJava 2. Each permission is checked
// with Context.checkSelfPermission; those not yet granted are requested through the activity (a
// headless framework fragment receives the answer), and every result goes to the subscriber.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Function;

public class RxPermissions {
    private static final String TAG = "RxPermissionsStandIn";
    private static final int REQUEST_CODE = 42;

    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    /** Emits true once, when every permission is granted, false otherwise. */
    public Observable<Boolean> request(final String... permissions) {
        return requestEach(permissions).toList().map(new Function<List<Permission>, Boolean>() {
            @Override
            public Boolean apply(List<Permission> results) {
                for (Permission p : results) {
                    if (!p.granted)
                        return false;
                }
                return true;
            }
        }).toObservable();
    }

    /** Emits one Permission per name, then completes. */
    public Observable<Permission> requestEach(final String... permissions) {
        return Observable.create(new ObservableOnSubscribe<Permission>() {
            @Override
            public void subscribe(ObservableEmitter<Permission> emitter) {
                List<String> missing = new ArrayList<String>();
                for (String name : permissions) {
                    if (activity.checkSelfPermission(name) == PackageManager.PERMISSION_GRANTED)
                        emitter.onNext(new Permission(name, true, false));
                    else
                        missing.add(name);
                }
                if (missing.isEmpty()) {
                    emitter.onComplete();
                    return;
                }
                FragmentManager fm = activity.getFragmentManager();
                ResultFragment fragment = new ResultFragment();
                fragment.emitter = emitter;
                fragment.requested = missing.toArray(new String[0]);
                fm.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
                fragment.requestPermissions(fragment.requested, REQUEST_CODE);
            }
        });
    }

    /** Receives the answer of one permission request and hands it to the subscriber. */
    public static class ResultFragment extends Fragment {
        ObservableEmitter<Permission> emitter;
        String[] requested;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] names, int[] results) {
            if (requestCode != REQUEST_CODE || emitter == null)
                return;
            Activity activity = getActivity();
            // An interrupted request comes back with empty arrays: those names count as denied.
            for (String name : requested) {
                boolean granted = false;
                for (int i = 0; i < names.length && i < results.length; i++) {
                    if (name.equals(names[i]))
                        granted = results[i] == PackageManager.PERMISSION_GRANTED;
                }
                boolean rationale = !granted && activity != null
                        && activity.shouldShowRequestPermissionRationale(name);
                emitter.onNext(new Permission(name, granted, rationale));
            }
            emitter.onComplete();
            emitter = null;
            if (getFragmentManager() != null)
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
