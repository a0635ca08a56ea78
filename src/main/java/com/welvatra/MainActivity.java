/*
 * Gates entry to MapsActivity behind three checks done in order: network connectivity, Google Play
 * services availability, and device location settings. When offline, onCreate shows a dialog that
 * closes the app. Otherwise it builds a GoogleApiClient and a high-accuracy LocationRequest, and
 * once the client connects, onConnected asks the settings client to check that request. onComplete
 * opens the map when the settings are met, or starts the system resolution dialog. The outcome of
 * that dialog arrives in onActivityResult, which either opens the map or finishes the activity.
 * onDestroy disconnects the client.
 */
package com.welvatra;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import app.ui.res.AlertDialogBuilderHost;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;

public class MainActivity extends AppCompatActivity implements OnCompleteListener<LocationSettingsResponse>,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Request code for the Play services error dialog shown by isServicesOK.
     */
    private static final int ERROR_DIALOG_REQUEST = 9001;
    /**
     * Created in onCreate; onConnected passes it to the settings check, so it must be set before
     * that callback runs.
     */
    protected LocationRequest locationRequest;
    protected GoogleApiClient mGoogleApiClient;
    /**
     * Links the resolution dialog started in onComplete to its result in onActivityResult.
     */
    int REQUEST_CHECK_SETTINGS = 100;

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Returns false both when there is no active network and when one exists but is not
        // connected.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Returns true only when the availability code is SUCCESS. In every other case it shows either a
     * dialog or a toast and returns false, and the client is then never built.
     */
    public boolean isServicesOK(){
        int availability = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(MainActivity.this);

        if (availability == ConnectionResult.SUCCESS){
            return true;
        }
        else if(GoogleApiAvailability.getInstance().isUserResolvableError(availability)){
            // A resolvable error gets the Play services dialog, which can lead the user to install
            // or update the services.
            Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(MainActivity.this, availability, ERROR_DIALOG_REQUEST);
            dialog.show();
        }else{
            Toast.makeText(this, "You can't make map requests", Toast.LENGTH_SHORT).show();

        }
        return false;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the location-settings resolution is handled here: RESULT_OK opens the map, and any
        // other result, such as the user declining, closes this activity.
        if (requestCode == REQUEST_CHECK_SETTINGS) {
            if (resultCode == Activity.RESULT_OK) {
                startActivity(new Intent(MainActivity.this, MapsActivity.class));
            }else{
                finish();
            }

        }
    }

    @Override
    public void onComplete(final Task<LocationSettingsResponse> task) {
        try {
            // getResult rethrows a failed task's exception as ApiException, so reaching the next
            // line means every requested setting is satisfied.
            task.getResult(ApiException.class);
            // All location settings are satisfied. The client can initialize location

            startActivity(new Intent(MainActivity.this, MapsActivity.class));


        } catch (ApiException ex) {

            // Only RESOLUTION_REQUIRED is acted on; any other status code leaves this activity
            // open without starting anything.
            switch (ex.getStatusCode()) {
                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                    // Location settings are not satisfied. But could be fixed by showing the
                    // user a dialog
                    try {
                        // Cast to a resolvable exception
                        final ResolvableApiException resolvable = (ResolvableApiException) ex;
                        // Show the dialog by calling startResolutionForResult(), and check the
                        // result in onActivityResult(). This is done in onActivityResult
                        resolvable.startResolutionForResult(this, REQUEST_CHECK_SETTINGS);
                    } catch (IntentSender.SendIntentException ignored) {
                    } catch (ClassCastException ignored) {
                        // Ignore, should be an impossible error.
                    }
                    break;
            }
        }
    }

    @Override
    public void onConnected(@Nullable final Bundle bundle) {
        // Runs once the client connects; the settings check is built around the high-accuracy
        // request created in onCreate.
        final LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        // Asks for the resolution dialog to always be shown, and also requires Bluetooth low
        // energy scanning for the settings to count as satisfied.
        builder.setAlwaysShow(true);
        builder.setNeedBle(true);

        final Task<LocationSettingsResponse> result = LocationServices.getSettingsClient(this).checkLocationSettings(builder.build());

        // The check runs asynchronously and its result is delivered to onComplete on this
        // activity.
        result.addOnCompleteListener(this);


    }

    @Override
    public void onConnectionFailed(@NonNull final ConnectionResult connectionResult) {

    }

    @Override
    public void onConnectionSuspended(final int i) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When offline, the dialog's only button closes every activity in the task, so none of the
        // Play services steps run.
        if(!isNetworkAvailable()){
            AlertDialogBuilderHost.Builder builder = new AlertDialogBuilderHost.Builder(this, 0);
            builder.setTitle("No tienes internet");
            builder.setText("Comprueba tu conexi\u00f3n y vuelve a intentarlo.");
            builder.setButtonText("Aceptar");
            builder.setAccentColor(Color.parseColor("#ff6961"));
            builder.setBackgroundColor(Color.parseColor("#ffffff"));
            builder.setOnPositive(dialog -> {
                dialog.dismiss();
                finishAffinity(); // cerrar app
            });

            builder.build().show();
        }else{
            // The client connects asynchronously, and onConnected continues the flow once it is
            // ready.
            if(isServicesOK()){
                final GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
                builder.addApi(LocationServices.API);
                builder.addConnectionCallbacks(this);
                builder.addOnConnectionFailedListener(this);
                mGoogleApiClient = builder.build();
                mGoogleApiClient.connect();

                locationRequest = LocationRequest.create();
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                // Asks for updates every 30000 ms (30 s). The fastest interval is 30000 / 6 = 5000
                // ms, so updates may arrive as often as every 5 s.
                locationRequest.setInterval(30000);
                locationRequest.setFastestInterval(30000 / 6);
            }
        }



    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Desconecta el cliente al cerrar la actividad
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }

}
