package com.welvatra.api;

import com.welvatra.model.Vehicle;

import j.a0.b_2;
import j.a0.d_2;
import j.a0.e_2;
import j.a0.l;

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
    @d_2
    @l("vehicles")
    j.d_2<List<Vehicle>> getVehiclesByService(@b_2("service") ArrayList<String> services);


    /**
     * Gets all vehicles by the services which are provided with the query.
     *
     * @param city city name to limit the search
     * @param services list of services to be added to the query.
     * @return retrofit call to send request to the service.
     */
    @d_2
    @l("vehicles")
    j.d_2<List<Vehicle>> getVehiclesByCnServices(@b_2("service") ArrayList<String> services,
                                                 @b_2("city") String city);


    /**
     * Gets all vehicles by the service which is provided with the query.
     *
     * @param city city name to limit the search
     * @param service service to be added to the query.
     * @return retrofit call to send request to the service.
     */
    @d_2
    @l("vehicles")
    j.d_2<List<Vehicle>> getVehiclesByCnService(@b_2("service") String service,
                                                @b_2("city") String city);


    /**
     * Gets all vehicles which are in city provided with the query.
     *
     * @param city city name to limit the search.
     * @return retrofit call to send request to the service.
     */
    @d_2
    @l("vehicles")
    j.d_2<List<Vehicle>> getVehiclesByCity(@b_2("city") String city);


    /**
     * Gets all vehicles provided by the server.
     * The server doesn't expect any parameters.
     *
     * @return retrofit call to send request to the service.
     */
    @e_2("vehicles")
    j.d_2<List<Vehicle>> getVehicles();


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
    @d_2
    @l("radar")
    j.d_2<Vehicle> getRadarVehicle(@b_2("lat") double lat,
                                   @b_2("lon") double lon,
                                   @b_2("radius") int radius,
                                   @b_2("service") ArrayList<String> services);

}
