// Stand-in for com.google.android.gms.maps.model.MarkerOptions (play-services-maps): the real one
// only works with Google Play services' map renderer, absent here (see README.md).
package com.google.android.gms.maps.model;

/**
 * What GoogleMap.addMarker needs to place a marker: its position and an optional title.
 */
public final class MarkerOptions {
    private LatLng mPosition;
    private String mTitle;

    public MarkerOptions() {
    }

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions title(String title) {
        mTitle = title;
        return this;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }
}
