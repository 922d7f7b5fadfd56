package com.pelratec.boatwizard.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.pelratec.boatwizard.R;
import com.pelratec.boatwizard.services.MwsUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * This task geocodes the supplied address into latitude/longitude values, and if found,
 * draws the corresponding location on the specified map.
 */
public class FetchLocationTask extends AsyncTask<String, Void, Double[]> {

    /**
     * The map on which we will be drawing the location.
     */
    private GoogleMap mapView;

    /*
     * Information shown on the map marker.  The address may be replaced by the formatted address
     * returned from the lookup.
     */
    private String address;
    private String name;

    /**
     * The application context.
     */
    private Context context;

    /**
     * Constructor.
     */
    public FetchLocationTask(Context context, GoogleMap mapView, String name, String address) {
        this.context = context;
        this.mapView = mapView;
        this.address = address;
        this.name = name;
    }

    /**
     * Attempts to geocode the supplied address into a latitude and longitude.
     */
    @Override
    protected Double[] doInBackground(String... addresses) {

        // Set up the parameters.
        Map<String, String> params = new HashMap<String, String>();
        params.put("sensor", "false");

        // Build the initial URL we'll be using to perform the lookup.
        String url = System.getProperty("geocode.url", context.getString(R.string.format_reverse_geo_code_url));
        // Only the first execute() argument is geocoded. The marker still shows the constructor's
        // address unless the lookup replaces it.
        String dealerAddress = addresses[0];

        // Then attempt the lookup.
        if (dealerAddress != null) {
            try {
                // Line breaks become commas so a multi-line address is sent as one line, e.g. "1
                // Main St<br/>Town" becomes "1 Main St,Town".
                dealerAddress = dealerAddress.replace("<br/>", ",");
                params.put("address", dealerAddress);

                // The JSON object can have different results, depending on what was found.
                String json = MwsUtils.getText(context, url, params);
                JSONObject jsonObject = new JSONObject(json);
                // Both a status of "OK" and a non-empty results array are required. Only the first
                // result is used.
                if (jsonObject.getString("status").equals("OK") && jsonObject.getJSONArray("results").length() > 0) {
                    JSONObject resultsObject =  jsonObject.getJSONArray("results").getJSONObject(0);

                    // First we'll see if we got a better address than what was supplied.
                    if (resultsObject.optString("formatted_address") != null) {
                        // This changes the text shown in the marker snippet. If the key is absent,
                        // the supplied address is kept.
                        address = resultsObject.optString("formatted_address", address);
                    }

                    // Get the lat/long that represents the address we were searching for.
                    JSONObject geometry = resultsObject.getJSONObject("geometry");
                    JSONObject location = geometry.getJSONObject("location");
                    Double lat = location.getDouble("lat");
                    Double lng = location.getDouble("lng");
                    // The order is latitude then longitude, and onPostExecute reads them by that
                    // position.
                    return new Double[] {lat, lng};
                }
            }
            catch (Exception e) {
                // Any network, parse or missing-key failure falls through to the empty array
                // below, so no marker is drawn.
                e.printStackTrace();
            }
        }

        // If we got here the lookup failed.
        return new Double[0];
    }

    /**
     * If the first passed-in parameter could be geocoded, then it will be available in the
     * "result" parameter.  The first will be the latitude and the second the longitude of the
     * location we want.
     */
    @Override
    protected void onPostExecute(Double[] result) {
        super.onPostExecute(result);

        // If we have what we need, then display it.
        if (!isCancelled() && result.length == 2) {
            Double lat = result[0];
            Double lng = result[1];
            System.out.println(String.format("(%s,%s): %s", lat, lng, address));
            LatLng latLng = new LatLng(lat, lng);
            MarkerOptions options = new MarkerOptions()
                .position(latLng)
                .title(name)
                .snippet(address)
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE));
            mapView.addMarker(options);
            // Zoom 15 is about street level. moveCamera jumps there without animation.
            mapView.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15f));
        }
    }

}
