// Stand-in for com.google.android.gms.maps.GoogleMap (play-services-maps). The real map is drawn
// by Google Play services, which a JVM test run and a device without Play services lack, and its
// getMapAsync never calls back there (see README.md). This one keeps the markers and the camera
// the app sets and draws them on the SupportMapFragment stand-in's view.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One map per SupportMapFragment. moveCamera and addMarker change what the fragment's view shows.
 */
public final class GoogleMap {
    private final List<Marker> mMarkers = new ArrayList<>();
    private final Marker.Host mMarkerHost = new Marker.Host() {
        @Override
        public void onInfoWindowShown(Marker marker) {
            mInfoWindowMarker = marker;
            redraw();
        }

        @Override
        public boolean isInfoWindowShown(Marker marker) {
            return mInfoWindowMarker == marker;
        }
    };
    private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), 2f);
    private Marker mInfoWindowMarker;
    private View mView;

    GoogleMap() {
    }

    public void moveCamera(CameraUpdate update) {
        mCameraPosition = update.toCameraPosition();
        redraw();
    }

    public Marker addMarker(MarkerOptions options) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        Marker marker = new Marker(mMarkerHost, options);
        mMarkers.add(marker);
        redraw();
        return marker;
    }

    /** Where the camera was last moved to (the app does not read it; tests do). */
    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    /**
     * The markers added so far, oldest first. Not in the real API: a test reads the map through it.
     */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(mMarkers));
    }

    /** The SupportMapFragment stand-in shows this map in view, or nowhere when view is null. */
    void attachView(View view) {
        mView = view;
        redraw();
    }

    private void redraw() {
        if (mView != null) {
            mView.invalidate();
        }
    }
}
