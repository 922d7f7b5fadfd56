/*
 * Stand-in for Google Maps' SupportMapFragment, a support-v4 Fragment. Its view is a TextView in
 * which the GoogleMap stand-in lists its markers and camera. As with the real map, the callback of
 * getMapAsync runs later on the main thread, once the view exists.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        map = new GoogleMap(view);
        return view;
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Passes null if onCreateView has not run yet; the real fragment waits until its
                // map exists.
                callback.onMapReady(map);
            }
        });
    }
}
