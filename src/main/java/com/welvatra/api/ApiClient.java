package com.welvatra.api;

import c.a.c.f_2;
import c.a.c.g_2;

import com.welvatra.adapter.DoubleTypeAdapter;

import j.u;
import j.z.a.a_2;

/**
 * Client to use Retrofit. It's used to get retrofit services.
 */
public class ApiClient {

    private static u retrofit;
    private static f_2 gson;

    private static VehicleService vehicleService;
    private static CitiesService citiesService;
    private static MessagingService messagingService;


    static {
        // The library must load before the native getters below are called. A load failure makes
        // this class unusable.
        System.loadLibrary("native-lib");

        g_2 gson_builder = new g_2();
        gson_builder.a(Double.class, new DoubleTypeAdapter());
        gson = gson_builder.a();

        u.b_2 retrofitBuilder = new u.b_2();
        // The four native parts are joined with no separators added, so they must carry their own
        // dots and slashes.
        retrofitBuilder.a("https://" + getSubdomain() + getName()
                + getDomain() + getRoute());
        retrofitBuilder.a(a_2.a(gson));
        retrofit = retrofitBuilder.a();
    }


    /**
     * @return Vehicle service which is implemented by the server.
     */
    public static VehicleService getVehicleService() {
        // Each service is created on first request and the same instance is returned afterwards.
        if (vehicleService == null) {
            vehicleService = retrofit.a(VehicleService.class);
        }
        return vehicleService;
    }


    /**
     * @return Cities service which is implemented by the server.
     */
    public static CitiesService getCitiesService() {
        if (citiesService == null) {
            citiesService = retrofit.a(CitiesService.class);
        }
        return citiesService;
    }


    /**
     * @return Messaging service which is implemented by the server.
     */
    public static MessagingService getMessagingService() {
        if (messagingService == null) {
            messagingService = retrofit.a(MessagingService.class);
        }
        return messagingService;
    }


    public static native String getSubdomain();

    public static native String getName();

    public static native String getDomain();

    public static native String getRoute();
}
