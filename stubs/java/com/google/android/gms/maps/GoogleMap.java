// Stand-in for com.google.android.gms.maps.GoogleMap (play-services-maps). The real map is drawn
// by Google Play services, which a JVM test run and a device without Play services lack, and its
// getMapAsync never calls back there (see README.md). This one only keeps the markers and the
// camera the app sets, for tests to read; it draws nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One map per SupportMapFragment. moveCamera and addMarker record what they are given.
 */
public final class GoogleMap {
    private final List<Marker> mMarkers = new ArrayList<>();
    private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), 2f);

    GoogleMap() {
    }

    public void moveCamera(CameraUpdate update) {
        mCameraPosition = update.toCameraPosition();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        mMarkers.add(marker);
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
}
