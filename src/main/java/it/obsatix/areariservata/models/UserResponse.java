/*
 * Holds the Username, Telefono and Email values as parsed by Gson.
 */
package it.obsatix.areariservata.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserResponse implements Serializable {

    @SerializedName("Username")
    private String username;

    @SerializedName("Telefono")
    private String telefono;

    @SerializedName("Email")
    private String email;

    public String getUsername() {
        return username;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Unlike the other getters, this never returns null: a missing Telefono comes back as an empty
     * string.
     */
    public String getTelefono() {
        return telefono == null ? "" : telefono;
    }
}
