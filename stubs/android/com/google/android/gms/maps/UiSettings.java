/*
 * Stand-in for Google Maps' UiSettings: keeps the one setting the app changes.
 */
package com.google.android.gms.maps;

public final class UiSettings {
    boolean zoomControlsEnabled;

    public void setZoomControlsEnabled(boolean enabled) {
        // Only stored; no zoom buttons appear here, unlike on the real map.
        zoomControlsEnabled = enabled;
    }
}
