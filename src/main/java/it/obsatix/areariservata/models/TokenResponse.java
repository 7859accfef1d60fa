/*
 * Holds a token reply parsed by Gson. The snake_case keys access_token, token_type, expires_in and
 * refresh_token are those of an OAuth 2.0 token response, where expires_in counts seconds. The
 * PascalCase keys carry further values sent in the same reply.
 */
package it.obsatix.areariservata.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TokenResponse implements Serializable {

    @SerializedName("access_token")
    private String accessToken;

    @SerializedName("token_type")
    private String tokenType;

    /**
     * Gson leaves this at 0 when expires_in is missing.
     */
    @SerializedName("expires_in")
    private int expiresIn;

    @SerializedName("refresh_token")
    private String refreshToken;

    @SerializedName("ConfigId")
    private String configId;

    @SerializedName("CodCliente")
    private String codCliente;

    @SerializedName("UserId")
    private String userId;

    @SerializedName("ApiKey")
    private String apiKey;

    /**
     * Defaults to false when AccountConfirmed is absent, so a reply without it reads as
     * unconfirmed.
     */
    @SerializedName("AccountConfirmed")
    private boolean accountConfirmed;

    public String getAccessToken() {
        return accessToken;
    }

    public String getTokenType() {
        return tokenType;
    }

    public int getExpiresIn() {
        return expiresIn;
    }

    public String getConfigId() {
        return configId;
    }

    public String getCodCliente() {
        return codCliente;
    }

    public String getUserId() {
        return userId;
    }

    public String getApiKey() {
        return apiKey;
    }

    public boolean isAccountConfirmed() {
        return accountConfirmed;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
