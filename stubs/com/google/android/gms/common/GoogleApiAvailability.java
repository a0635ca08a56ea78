// Stand-in for Google Play services' GoogleApiAvailability
// (com.google.android.gms.common.GoogleApiAvailability, c.a.a.b.d.e_2 in the decompiled app), written
// from its callers in MainActivity. Play services count as available when the device has the package
// com.google.android.gms installed.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class GoogleApiAvailability {
    private static final String GMS_PACKAGE = "com.google.android.gms";
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    private GoogleApiAvailability() {
    }

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /** Availability code: SUCCESS (0) when the Play services package is installed, else SERVICE_MISSING (1). */
    public int isGooglePlayServicesAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo(GMS_PACKAGE, 0);
            return ConnectionResult.SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }

    /** Whether the user can resolve the given availability code (only SERVICE_MISSING here). */
    public boolean isUserResolvableError(int errorCode) {
        return errorCode == ConnectionResult.SERVICE_MISSING;
    }

    /**
     * A plain dialog telling the user that Play services are missing. Its button asks the store for
     * the package with activity.startActivityForResult(intent, requestCode).
     */
    public Dialog getErrorDialog(final Activity activity, int errorCode, final int requestCode) {
        return new AlertDialog.Builder(activity)
                .setTitle("Servicios de Google Play")
                .setMessage("Esta aplicaci\u00f3n necesita los servicios de Google Play, que no est\u00e1n instalados"
                        + " en este dispositivo (c\u00f3digo " + errorCode + ").")
                .setPositiveButton("Instalar", (dialog, which) -> {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + GMS_PACKAGE));
                    try {
                        activity.startActivityForResult(intent, requestCode);
                    } catch (ActivityNotFoundException ignored) {
                        // No store on the device: the dialog just closes.
                    }
                })
                .create();
    }
}
