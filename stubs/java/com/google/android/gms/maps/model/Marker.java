// Stand-in for com.google.android.gms.maps.model.Marker (play-services-maps): the real one lives
// in Google Play services' map renderer, absent here (see README.md).
package com.google.android.gms.maps.model;

/**
 * A marker placed on a GoogleMap stand-in: its position and title.
 */
public final class Marker {
    private final LatLng mPosition;
    private final String mTitle;

    /** Called by GoogleMap.addMarker; the app never builds a Marker itself. */
    public Marker(MarkerOptions options) {
        mPosition = options.getPosition();
        mTitle = options.getTitle();
    }

    /** The stand-in map draws nothing, so there is no title bubble to open. */
    public void showInfoWindow() {
    }

    /** Read by tests. */
    public LatLng getPosition() {
        return mPosition;
    }

    /** Read by tests. */
    public String getTitle() {
        return mTitle;
    }
}
