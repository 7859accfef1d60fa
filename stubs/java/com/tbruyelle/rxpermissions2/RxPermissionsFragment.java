// Part of the stand-in for com.tbruyelle.rxpermissions2.RxPermissions, which is not served by the
// package registry this build uses (see README.md): the headless fragment that asks the system
// and receives the answer.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.subjects.Subject;

/**
 * Has no view. Each ask gets its own request code; the subject waiting on it gets true when every
 * result is PERMISSION_GRANTED, false otherwise (an empty result means the request was cancelled).
 */
public class RxPermissionsFragment extends Fragment {
    private static final int FIRST_REQUEST_CODE = 0x2A00;

    private final SparseArray<Subject<Boolean>> mWaiting = new SparseArray<>();
    private final List<Object[]> mNotYetAsked = new ArrayList<>();
    private int mNextRequestCode = FIRST_REQUEST_CODE;

    public RxPermissionsFragment() {
    }

    void ask(String[] permissions, Subject<Boolean> answer) {
        if (isAdded()) {
            send(permissions, answer);
        } else {
            mNotYetAsked.add(new Object[]{permissions, answer});
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<Object[]> queued = new ArrayList<>(mNotYetAsked);
        mNotYetAsked.clear();
        for (Object[] item : queued) {
            @SuppressWarnings("unchecked")
            Subject<Boolean> answer = (Subject<Boolean>) item[1];
            send((String[]) item[0], answer);
        }
    }

    @SuppressWarnings("deprecation")
    private void send(String[] permissions, Subject<Boolean> answer) {
        int requestCode = mNextRequestCode++;
        mWaiting.put(requestCode, answer);
        requestPermissions(permissions, requestCode);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Subject<Boolean> answer = mWaiting.get(requestCode);
        if (answer == null) {
            return;
        }
        mWaiting.remove(requestCode);
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }
        answer.onNext(granted);
        answer.onComplete();
    }
}
