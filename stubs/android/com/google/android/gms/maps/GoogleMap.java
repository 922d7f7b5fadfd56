/*
 * Stand-in for Google Maps' GoogleMap. No map is rendered: it keeps the markers and the camera it
 * is given and writes them, as text, into the view of the fragment that holds it.
 */
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    private final UiSettings uiSettings = new UiSettings();
    private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
    private CameraUpdate camera;
    private final TextView view;

    GoogleMap(TextView view) {
        this.view = view;
        show();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        markers.add(options);
        show();
        return new Marker();
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
        show();
    }

    public void clear() {
        markers.clear();
        // Dropping the camera differs from Google Maps, whose clear() removes markers and other
        // overlays but leaves the camera where it is.
        camera = null;
        show();
    }

    private void show() {
        StringBuilder text = new StringBuilder("Map\n");
        for (MarkerOptions marker : markers) {
            text.append("Marker: ").append(marker.getTitle()).append('\n')
                    .append(marker.getSnippet()).append('\n')
                    .append(marker.getPosition()).append('\n');
        }
        if (camera != null) {
            text.append("Camera: ").append(camera.target).append(" zoom ").append(camera.zoom);
        }
        view.setText(text);
    }
}
