package it.obsatix.areariservata.models;

import com.google.gson.annotations.SerializedName;

/**
 * Holds the Message value of an error JSON body as parsed by Gson; it is null when the key is
 * absent.
 */
public class ErrorResponse {

    @SerializedName("Message")
    private String message;

    public String getMessage() {
        return message;
    }
}
