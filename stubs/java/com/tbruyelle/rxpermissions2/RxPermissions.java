// Stand-in for com.tbruyelle.rxpermissions2.RxPermissions (RxPermissions for RxJava 2). The
// library is not served by the package registry this build uses (see README.md). Written from
// what the app's callers need: request(...) answers true when every permission is granted, asking
// the system first when some are not. RxJava 2 and androidx.fragment are the real ones.
package com.tbruyelle.rxpermissions2;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.subjects.PublishSubject;

/**
 * Asks for runtime permissions through a headless fragment that receives
 * onRequestPermissionsResult: in the activity's fragment manager for an activity, in the child
 * fragment manager for a fragment. Each subscription to request's Observable checks the
 * permissions again and, if one is missing, asks once and emits the answer.
 */
public class RxPermissions {
    static final String TAG = "RxPermissionsStandIn";

    private final FragmentManagerSource mFragmentManager;
    private RxPermissionsFragment mFragment;

    public RxPermissions(@NonNull final FragmentActivity activity) {
        mFragmentManager = new FragmentManagerSource() {
            @Override
            public FragmentManager get() {
                return activity.getSupportFragmentManager();
            }

            @Override
            public Context context() {
                return activity;
            }
        };
    }

    public RxPermissions(@NonNull final Fragment fragment) {
        mFragmentManager = new FragmentManagerSource() {
            @Override
            public FragmentManager get() {
                return fragment.getChildFragmentManager();
            }

            @Override
            public Context context() {
                return fragment.requireContext();
            }
        };
    }

    /**
     * Emits true when every permission is granted to the app, false when the user (or the system)
     * refuses any of them, then completes.
     */
    public Observable<Boolean> request(final String... permissions) {
        return Observable.defer(new Callable<ObservableSource<Boolean>>() {
            @Override
            public ObservableSource<Boolean> call() {
                if (allGranted(mFragmentManager.context(), permissions)) {
                    return Observable.just(true);
                }
                PublishSubject<Boolean> answer = PublishSubject.create();
                fragment().ask(permissions, answer);
                return answer;
            }
        });
    }

    private static boolean allGranted(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * The headless fragment, found by tag or added now. commit, not commitNow: the callers ask
     * from onCreate, while the fragment manager may be moving the caller itself. Until the added
     * fragment is attached, its requests wait in it.
     */
    private RxPermissionsFragment fragment() {
        FragmentManager fm = mFragmentManager.get();
        if (mFragment == null || mFragment.isRemoving()) {
            RxPermissionsFragment existing = (RxPermissionsFragment) fm.findFragmentByTag(TAG);
            if (existing != null) {
                mFragment = existing;
            } else {
                mFragment = new RxPermissionsFragment();
                fm.beginTransaction().add(mFragment, TAG).commitAllowingStateLoss();
            }
        }
        return mFragment;
    }

    private interface FragmentManagerSource {
        FragmentManager get();

        Context context();
    }
}
