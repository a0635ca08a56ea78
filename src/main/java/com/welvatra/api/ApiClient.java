/*
 * Builds one Retrofit instance when the class is first loaded and hands out service proxies
 * created from it. The base URL is put together from four native methods, so the native library
 * has to load before the URL is built. If the library is missing or the URL is rejected, class
 * initialization fails. Each service proxy is created on first request and then cached in a static
 * field.
 */
package com.welvatra.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import com.welvatra.adapter.DoubleTypeAdapter;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Client to use Retrofit. It's used to get retrofit services.
 */
public class ApiClient {

    private static Retrofit retrofit;
    private static Gson gson;

    private static VehicleService vehicleService;
    private static CitiesService citiesService;
    private static MessagingService messagingService;


    static {
        // This has to run before the native getters below are called, or they throw
        // UnsatisfiedLinkError.
        System.loadLibrary("native-lib");

        GsonBuilder gson_builder = new GsonBuilder();
        // Every Double in a response goes through DoubleTypeAdapter, so unparsable numbers become
        // null instead of throwing.
        gson_builder.registerTypeAdapter(Double.class, new DoubleTypeAdapter());
        gson = gson_builder.create();

        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        // Retrofit rejects a base URL whose path does not end in "/", so the joined parts must
        // supply that slash.
        retrofitBuilder.baseUrl("https://" + getSubdomain() + getName()
                + getDomain() + getRoute());
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create(gson));
        retrofit = retrofitBuilder.build();
    }


    /**
     * @return Vehicle service which is implemented by the server.
     */
    public static VehicleService getVehicleService() {
        if (vehicleService == null) {
            // Built on the first call and reused by later calls.
            vehicleService = retrofit.create(VehicleService.class);
        }
        return vehicleService;
    }


    /**
     * @return Cities service which is implemented by the server.
     */
    public static CitiesService getCitiesService() {
        if (citiesService == null) {
            citiesService = retrofit.create(CitiesService.class);
        }
        return citiesService;
    }


    /**
     * @return Messaging service which is implemented by the server.
     */
    public static MessagingService getMessagingService() {
        if (messagingService == null) {
            messagingService = retrofit.create(MessagingService.class);
        }
        return messagingService;
    }


    public static native String getSubdomain();

    public static native String getName();

    public static native String getDomain();

    public static native String getRoute();
}
