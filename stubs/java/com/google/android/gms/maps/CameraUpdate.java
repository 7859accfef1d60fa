// Stand-in for com.google.android.gms.maps.CameraUpdate (play-services-maps): the real one is a
// handle into Google Play services' map renderer, absent here (see README.md).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * A camera move made by CameraUpdateFactory and applied by GoogleMap.moveCamera.
 */
public final class CameraUpdate {
    private final LatLng mTarget;
    private final float mZoom;

    CameraUpdate(LatLng target, float zoom) {
        mTarget = target;
        mZoom = zoom;
    }

    CameraPosition toCameraPosition() {
        return new CameraPosition(mTarget, mZoom);
    }
}
