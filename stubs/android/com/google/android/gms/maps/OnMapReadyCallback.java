/*
 * Stand-in for Google Maps (play-services-maps needs AndroidX and Google Play services on the
 * device). See SupportMapFragment.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
