// Stand-in for com.google.android.gms.maps.SupportMapFragment (play-services-maps). The real
// fragment loads Google Play services' map renderer; without Play services (a JVM test run, a
// device without them) it never calls getMapAsync's callback (see README.md). This one hands
// out its GoogleMap at once; its view is a plain coloured area, as nothing renders the map here.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Works from a layout's {@code <fragment android:name="com.google.android.gms.maps.SupportMapFragment">}.
 * getMapAsync always calls back later on the main thread, as the real fragment does: at once if
 * the view exists, otherwise once it has been created.
 */
public class SupportMapFragment extends Fragment {
    private final GoogleMap mMap = new GoogleMap();
    private final List<OnMapReadyCallback> mPending = new ArrayList<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public SupportMapFragment() {
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (getView() != null) {
            post(callback);
        } else {
            mPending.add(callback);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        view.setBackgroundColor(Color.rgb(236, 232, 222));
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<OnMapReadyCallback> pending = new ArrayList<>(mPending);
        mPending.clear();
        for (OnMapReadyCallback callback : pending) {
            post(callback);
        }
    }

    private void post(final OnMapReadyCallback callback) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(mMap);
            }
        });
    }
}
