package com.welvatra.api;

import com.welvatra.model.Message;

import retrofit2.http.GET;
import retrofit2.Call;

/**
 * Retrofit implementation of the message service
 */
public interface MessagingService {


    /**
     * Gets the message provided by the server.
     * The server doesn't expect any parameters.
     *
     * @return retrofit call to send request to the service.
     */
    @GET("message")
    Call<Message> getMessage();

}
