// Stand-in for Google Maps' OnMapReadyCallback (Google Play services can't run on this host);
// SupportMapFragment.getMapAsync hands its GoogleMap to it on the main looper.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
