// Stand-in for com.google.android.gms.maps.model.CameraPosition (play-services-maps): the real
// one belongs to Google Play services' map renderer, absent here (see README.md). The app does
// not read it; GoogleMap.getCameraPosition returns it so tests can see where the camera was moved.
package com.google.android.gms.maps.model;

/**
 * Where the map's camera points: the centre and the zoom level.
 */
public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
