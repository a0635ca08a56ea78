package com.welvatra.api;

import com.welvatra.model.City;

import retrofit2.http.GET;
import retrofit2.Call;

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
    @GET("cities")
    Call<List<City>> getCities();

}
