package com.welvatra.api;

import com.welvatra.model.Message;

import j.a0.e_2;
import j.d_2;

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
    @e_2("message")
    d_2<Message> getMessage();

}
