package com.welvatra.api;

import com.welvatra.model.City;

import j.a0.e_2;
import j.d_2;

import java.util.List;

/**
 * Retrofit implementation of the cities service
 */
public interface CitiesService {


    /**
     * Gets info about cities from where the service is provided.
     * The server doesn't expect any parameters.
     *
     * @return retrofit call to send request to the service.
     */
    @e_2("cities")
    d_2<List<City>> getCities();

}
