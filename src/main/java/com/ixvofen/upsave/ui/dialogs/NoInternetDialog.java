/*
 * Checks for network connectivity and shows a shared "no internet" InfoDialog while it is missing,
 * hiding it again once a check succeeds. One static instance is kept and reused while callers pass
 * the same context.
 */
package com.ixvofen.upsave.ui.dialogs;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixvofen.upsave.R;

public class NoInternetDialog {
    InfoDialog dialog;
    Context context;

    /**
     * Shared across all callers; it keeps a reference to the last context passed to getInstance.
     */
    private static NoInternetDialog noInternetDialog;


    public static boolean checkInternet(Context context) {
       return getInstance(context).check();
    }

    /**
     * The instance is rebuilt whenever a caller passes another context, so the dialog always
     * belongs to the calling screen.
     */
    public static NoInternetDialog getInstance(Context context) {
        if (noInternetDialog == null || noInternetDialog.context != context) {
            noInternetDialog = new NoInternetDialog(context);
        }
        return noInternetDialog;
    }


    public NoInternetDialog(Context context) {
        this.context=context;
        // Passing a null callback means closing the dialog reports nothing to anyone.
        this.dialog = new InfoDialog(context , context.getString(R.string.error_no_internet),null,R.drawable.ic_no_internet,null,null);
    }

    /**
     * Hides the dialog when online and shows it when offline, returning true only when a
     * connection is available.
     */
    private boolean check() {
        if (isInternetAvailable(context)){
            dialog.dismiss();
            return true;}
        else {dialog.show(); return false;}
    }

    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as offline.
        if (connectivityManager == null) return false;
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network means offline; a network that is still connecting already counts as
        // available.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }
}
