/*
 * Stand-in for Google Maps' Marker: the handle addMarker returns; the app keeps none.
 */
package com.google.android.gms.maps.model;

/**
 * No methods, unlike the real Marker.
 */
public final class Marker {
}
