// Stand-in for com.google.android.gms.maps.OnMapReadyCallback (play-services-maps), which the
// app's map screens implement; the real maps need Google Play services (see README.md).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
