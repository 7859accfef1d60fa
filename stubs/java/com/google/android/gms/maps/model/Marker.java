// Stand-in for com.google.android.gms.maps.model.Marker (play-services-maps): the real one lives
// in Google Play services' map renderer, absent here (see README.md).
package com.google.android.gms.maps.model;

/**
 * A marker placed on a GoogleMap stand-in. showInfoWindow opens its title bubble; as on a real
 * map, at most one bubble is open per map, so opening one closes the previous one.
 */
public final class Marker {
    /** Tells the owning map which marker's bubble is open and lets it redraw. */
    public interface Host {
        void onInfoWindowShown(Marker marker);

        boolean isInfoWindowShown(Marker marker);
    }

    private final Host mHost;
    private final LatLng mPosition;
    private final String mTitle;

    /** Called by GoogleMap.addMarker; the app never builds a Marker itself. */
    public Marker(Host host, MarkerOptions options) {
        mHost = host;
        mPosition = options.getPosition();
        mTitle = options.getTitle();
    }

    public void showInfoWindow() {
        mHost.onInfoWindowShown(this);
    }

    /** Read by tests and by the stand-in map view. */
    public boolean isInfoWindowShown() {
        return mHost.isInfoWindowShown(this);
    }

    /** Read by tests and by the stand-in map view. */
    public LatLng getPosition() {
        return mPosition;
    }

    /** Read by tests and by the stand-in map view. */
    public String getTitle() {
        return mTitle;
    }
}
