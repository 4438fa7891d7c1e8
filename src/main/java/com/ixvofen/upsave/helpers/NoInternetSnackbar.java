/*
 * Shows an indefinite "no internet" snackbar on a given view while the device has no connected or
 * connecting network, and hides it once one appears. Callers use checkInternet, which gets the
 * shared instance for that view from getInstance and runs check. The instance holds one snackbar,
 * so repeated checks show or hide that same bar instead of stacking new ones.
 */
package com.ixvofen.upsave.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.ixvofen.upsave.R;

public class NoInternetSnackbar {
    View contextView;
    Context context;
    Snackbar snackBar;

    public static void checkInternet(Context context, View contextView) {
        NoInternetSnackbar noInternetSnackbar = getInstance(context, contextView);
        noInternetSnackbar.check();
    }

    private static NoInternetSnackbar noInternetSnackbar;

    /**
     * Lazily created singleton, made again when a call brings another view (a new or recreated
     * screen), so the snackbar shows on the current screen.
     */
    public static NoInternetSnackbar getInstance(Context context, View contextView) {
        if (noInternetSnackbar == null || noInternetSnackbar.contextView != contextView) {
            noInternetSnackbar = new NoInternetSnackbar(context, contextView);
        }
        return noInternetSnackbar;
    }

    public NoInternetSnackbar(Context context, View contextView) {
        this.contextView = contextView;
        this.context = context;
        //create a Snackbar that is shown whenever there is no Internet
        snackBar = Snackbar.make(contextView, R.string.error_no_internet, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.hide, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hide only dismisses this bar; the next check while still offline shows
                        // it again.
                        snackBar.dismiss();
                    }
                });
    }

    /**
     * Acts only on a change of state: it shows the bar when offline and not yet shown, and
     * dismisses it when online and shown.
     */
    private void check() {
        if (isInternetAvailable(context)) {
            if (snackBar.isShown())
                snackBar.dismiss();
        } else {
            if (!snackBar.isShown())
                snackBar.show();
        }
    }

    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as offline.
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // A network that is still connecting counts as available, so the bar hides before the
        // connection is complete.
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
            return true;
        } else {
            return false;
        }
    }
}
