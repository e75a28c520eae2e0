/*
 * Holds the token reply as Gson reads it; access_token needs no annotation because its field name
 * already matches the key, and a numeric expires_in is read into the String as its digits.
 */
package in.org.garnoria.slbus.model;

import com.google.gson.annotations.SerializedName;

/**
 * The cloud's token reply: {"access_token","token_type","expires_in","refresh_token"}.
 */
public class AccessTokenRS {

    private String access_token;
    @SerializedName("token_type")
    private String tokenType;
    @SerializedName("expires_in")
    private String expiresIn;
    @SerializedName("refresh_token")
    private String refreshToken;

    public String getAccess_token() {
        return access_token;
    }

    public String getTokenType() {
        return tokenType;
    }

    public String getExpiresIn() {
        return expiresIn;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
