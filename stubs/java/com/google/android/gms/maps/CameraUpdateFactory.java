// Stand-in for com.google.android.gms.maps.CameraUpdateFactory (play-services-maps): the real one
// throws unless Google Play services' map renderer has been initialised, which cannot happen here
// (see README.md).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * Builds the camera moves the app makes: centre on a point at a zoom level.
 */
public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }
}
