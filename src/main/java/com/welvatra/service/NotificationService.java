/*
 * Runs a foreground radar that polls a vehicle API once a minute around a given point and posts a
 * notification for any vehicle it returns. onCreate prepares the handler, preferences and
 * broadcast receiver. onStartCommand then either tears everything down on "STOP_ACTION" or stores
 * the intent extras in fields, shows a persistent notification with id 1 and starts the polling
 * loop. Each tick filters the requested services by per-city radar preferences, and each vehicle
 * found replaces the single notification with id 2. onDestroy stops the loop and unregisters the
 * receiver.
 */
package com.welvatra.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;
import com.welvatra.MapsActivity;
import com.welvatra.MarkerBitmapFactory;
import com.welvatra.R;
import com.welvatra.api.ApiClient;
import com.welvatra.model.Vehicle;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;

public class NotificationService extends Service {

    private NotificationManagerCompat notificationManager;
    private Handler handler;
    private Runnable runnableCode;
    /**
     * latLng, radius, city and services are written by onStartCommand and read on every tick, so a
     * later start changes the parameters of the next request.
     */
    private LatLng latLng;
    private int radius;
    private String city;
    private SharedPreferences pref;
    private ArrayList<String> services;
    private MarkerBitmapFactory markerBitmapFactory;
    private BroadcastReceiver broadcastReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused; the service is driven only through start intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = NotificationManagerCompat.from(this);
        handler = new Handler();
        markerBitmapFactory = new MarkerBitmapFactory(this);
        // Holds the radar toggles read in getEnabledServices under keys of the form
        // "<service>_<city>_radar".
        pref = getSharedPreferences("preferences", Context.MODE_PRIVATE);

        // Add broadcast to detener radar
        broadcastReceiver = new NotificationBroadcastReceiver();
        registerReceiver(broadcastReceiver, new IntentFilter("com.welvatra.EXAMPLE_ACTION"));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Stop foreground
        if (intent.getAction() != null && intent.getAction().equals("STOP_ACTION")) {
            handler.removeCallbacks(runnableCode);
            stopForeground(true);
            notificationManager.cancel(2);
            this.stopSelf();
            return Service.START_NOT_STICKY;
        }

        // Missing extras fall back to latitude and longitude 0 and radius 0.
        latLng = new LatLng(intent.getDoubleExtra("lat", 0), intent.getDoubleExtra("lon", 0));
        radius = intent.getIntExtra("radius", 0);
        city = intent.getStringExtra("city");
        services = intent.getStringArrayListExtra("services");

        Intent broadcastIntent = new Intent("com.welvatra.EXAMPLE_ACTION");
        // The "Detener" action fires a broadcast whose action matches the filter registered in
        // onCreate, so the tap reaches that receiver rather than this method.
        PendingIntent actionIntent = PendingIntent.getBroadcast(this, 0, broadcastIntent, 0);

        // Build notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "radarChannel")
                .setContentTitle("Radar activado")
                .setContentText("Para desactivarlo pulsa detener.")
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory("msg")
                .setAutoCancel(true)
                .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .setSmallIcon(R.drawable.ic_radar_white)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(),
                        R.drawable.ic_radar))
                .addAction(0, "Detener", actionIntent);
        Notification notification = builder.build();

        // Notification ID cannot be 0.
        startForeground(1, notification);
        startInterval();
        // If the process is killed, the system restarts the service with this same intent, so the
        // extras are restored and polling resumes.
        return Service.START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        // Removes the queued runnable so no tick runs after the service is gone.
        handler.removeCallbacks(runnableCode);
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    private void createVehicleNotification(Vehicle vehicle) {
        // Vehicles whose company has no "_circle" marker bitmap get no notification.
        Bitmap iconBitmap = markerBitmapFactory.getMarkerBitmap(vehicle.getCompany(), "_circle");
        if (iconBitmap == null) {
            return;
        }
        String plate = vehicle.getPlate();
        String bat;
        // A positive battery is shown as a truncated percentage, e.g. 57.8 gives "57%", and the
        // text becomes "57% - <plate>". Otherwise the range string is used.
        if (vehicle.getBattery() > 0)
            bat = (int) vehicle.getBattery() + "%";
        else
            bat = vehicle.getRange();
        ArrayList<Vehicle> list = new ArrayList<>();
        list.add(vehicle);
        Intent repeatingIntent = new Intent(this, MapsActivity.class);
        // MapsActivity receives the vehicle as a one-element list under "vehicleFromNotification".
        repeatingIntent.putParcelableArrayListExtra("vehicleFromNotification", list);
        // With request code 0 and FLAG_UPDATE_CURRENT, the same pending intent is reused and its
        // extras overwritten, so a tap always opens the most recent vehicle.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, repeatingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "radarChannel")
                .setContentIntent(pendingIntent)
                .setContentTitle("Vehículo de " + vehicle.getCompany() + " encontrado")
                .setContentText(bat + " - " + plate)
                .setAutoCancel(true)
                .setColor(ContextCompat.getColor(this, getResources().getIdentifier(vehicle.getCompany(), "color", getPackageName()))) // color
                .setSmallIcon(getResources().getIdentifier("ic_" + vehicle.getCompany() + "_logo", "drawable", getPackageName()))
                .setLargeIcon(iconBitmap); // large icon

        // Because the id is fixed at 2, each new vehicle replaces the previous notification.
        notificationManager.notify(2, builder.build());
    }

    /**
     * Keeps only services whose radar key is true; a missing key counts as off. For service "a" in
     * city "b", the key is "a_b_radar". The list is rebuilt on every tick, so toggles apply at the
     * next poll. It can be empty.
     */
    private ArrayList<String> getEnabledServices() {
        ArrayList<String> enabledServices = new ArrayList<>();
        for (String service : services) {
            if (pref.getBoolean(service + "_" + city + "_radar", false))
                enabledServices.add(service);
        }
        return enabledServices;
    }

    private void startInterval() {
        // A new start replaces the polling loop of the previous one.
        handler.removeCallbacks(runnableCode);

        runnableCode = new Runnable() {
            @Override
            public void run() {

                // The request uses the field values current at this tick.
                ApiClient.getVehicleService().getRadarVehicle(latLng.latitude, latLng.longitude, radius, getEnabledServices()).enqueue(new Callback<Vehicle>() {
                    @Override
                    public void onResponse(Call<Vehicle> call, Response<Vehicle> response) {
                        // Non-successful responses produce no notification.
                        if (!response.isSuccessful()) return;

                        Vehicle vehicle = response.body();
                        // Only a body with a latitude counts as a found vehicle.
                        if (vehicle.getLat() != null)
                            createVehicleNotification(vehicle);
                    }

                    @Override
                    public void onFailure(Call<Vehicle> call, Throwable t) {

                    }
                });

                // The next tick is scheduled right after enqueueing, not after the response
                // arrives. Ticks therefore run every 60000 ms (one minute) whether the call
                // succeeds, fails or is still pending.
                handler.postDelayed(this, 60000);
            }
        };

        // The first poll runs immediately rather than after a minute.
        handler.post(runnableCode);
    }

}
