package com.welvatra.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The server's message of the day. MapsActivity shows title and text in a dialog unless message
 * is "false".
 */
public class Message {

    @Expose
    @SerializedName("message")
    private String message;

    @Expose
    @SerializedName("title")
    private String title;

    @Expose
    @SerializedName("text")
    private String text;

    public String getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }
}
