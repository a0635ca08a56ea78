package com.welvatra.api;

import com.welvatra.model.Vehicle;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

import java.util.ArrayList;
import java.util.List;

/**
 * Retrofit implementation of the vehicles service
 */
public interface VehicleService {


    /**
     * Gets all vehicles by the services which are provided with the query.
     *
     * @param services list of services to be added to the query.
     * @return retrofit call to send request to the service.
     */
    @FormUrlEncoded
    @POST("vehicles")
    retrofit2.Call<List<Vehicle>> getVehiclesByService(@Field("service") ArrayList<String> services);


    /**
     * Gets all vehicles by the services which are provided with the query.
     *
     * @param city city name to limit the search
     * @param services list of services to be added to the query.
     * @return retrofit call to send request to the service.
     */
    @FormUrlEncoded
    @POST("vehicles")
    retrofit2.Call<List<Vehicle>> getVehiclesByCnServices(@Field("service") List<String> services,
                                                 @Field("city") String city);


    /**
     * Gets all vehicles by the service which is provided with the query.
     *
     * @param city city name to limit the search
     * @param service service to be added to the query.
     * @return retrofit call to send request to the service.
     */
    @FormUrlEncoded
    @POST("vehicles")
    retrofit2.Call<List<Vehicle>> getVehiclesByCnService(@Field("service") String service,
                                                @Field("city") String city);


    /**
     * Gets all vehicles which are in city provided with the query.
     *
     * @param city city name to limit the search.
     * @return retrofit call to send request to the service.
     */
    @FormUrlEncoded
    @POST("vehicles")
    retrofit2.Call<List<Vehicle>> getVehiclesByCity(@Field("city") String city);


    /**
     * Gets all vehicles provided by the server.
     * The server doesn't expect any parameters.
     *
     * @return retrofit call to send request to the service.
     */
    @GET("vehicles")
    retrofit2.Call<List<Vehicle>> getVehicles();


    /**
     * Gets vehicle provided by the server
     * with the location of user.
     *
     * @param lat user latitude to limit the search.
     * @param lon user longitude to limit the search.
     * @param radius search radius.
     * @param services which vehicle services of returned vehicle.
     * @return retrofit call to send request to the service.
     */
    @FormUrlEncoded
    @POST("radar")
    retrofit2.Call<Vehicle> getRadarVehicle(@Field("lat") double lat,
                                   @Field("lon") double lon,
                                   @Field("radius") int radius,
                                   @Field("service") ArrayList<String> services);

}
