// Stand-in for com.google.android.gms.maps.model.LatLng (play-services-maps). The real map classes
// need Google Play services and its map renderer, which a JVM test run and a device without Play
// services lack, so the app's map screens use these stand-ins (see README.md).
package com.google.android.gms.maps.model;

import androidx.annotation.NonNull;

/**
 * An immutable point in degrees.
 */
public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LatLng)) return false;
        LatLng other = (LatLng) o;
        return Double.compare(latitude, other.latitude) == 0
                && Double.compare(longitude, other.longitude) == 0;
    }

    @Override
    public int hashCode() {
        return 31 * Double.hashCode(latitude) + Double.hashCode(longitude);
    }

    @NonNull
    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
