/*
 * Decides whether the device has a usable data connection, and checkDataEnabled also alerts the
 * user when it does not. isDataEnabled first requires an active network and the background-data
 * setting, then accepts a connected WiMAX, Wi-Fi or mobile network, in that order.
 */
package com.pelratec.boatwizard.utils;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.pelratec.boatwizard.R;

public class ConnectivityUtils {

    public static boolean isDataEnabled(Context ctx) {
        ConnectivityManager mConnectivity =
                (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

        boolean dataEnabled = true;
        NetworkInfo info = mConnectivity.getActiveNetworkInfo();
        // No active network, or background data switched off, gives false without checking
        // individual network types.
        if (info == null || !mConnectivity.getBackgroundDataSetting()) {
            dataEnabled = false;
        }
        else {
            // TYPE_WIMAX exists only from API level 8, so older devices skip it; a connected WiMAX
            // network returns true at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                info = mConnectivity
                        .getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
                if (info != null && info.isAvailable() && info.isConnected() ) return true;
            }
            info = mConnectivity
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // Wi-Fi is tried before mobile; the result stays true only if one of the two is both
            // available and connected.
            if (info == null || !info.isAvailable() || !info.isConnected() ) {
                info = mConnectivity
                        .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (info == null || !info.isAvailable() || !info.isConnected()) {
                    dataEnabled = false;
                }
            }
        }

        return dataEnabled;
    }

    /**
     * Returns the same value as isDataEnabled. When that value is false it also shows an error
     * dialog built on parent, whose OK button has no listener and only dismisses it.
     */
    public static boolean checkDataEnabled(Context ctx, ActivityGroup parent) {
        boolean dataEnabled = true;
        dataEnabled = isDataEnabled(ctx);
        if(dataEnabled == false) {
            //show error
            AlertDialog.Builder noDataAlert = new AlertDialog.Builder(parent);
            noDataAlert.setTitle(ctx.getString(R.string.msg_network_connection_error));
            noDataAlert.setMessage(ctx.getString(R.string.msg_internet_required));
            noDataAlert.setPositiveButton(ctx.getString(android.R.string.ok), null);
            AlertDialog dialog = noDataAlert.create();
            dialog.show();
        }
        return dataEnabled;
    }
}
