/*
 * Holds a login token reply read from JSON. It carries the access token and type, lifetime, scope,
 * jti, user identity and organization fields, business unit, last login, roles and email, plus
 * error and error_description for a failed request.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class AuthToken implements Serializable {

    /**
     * These two default to empty strings, so a reply without them (an error reply, for example)
     * reads "" rather than null.
     */
    @Expose
    @SerializedName("access_token")
    public String accessToken = "";
    @Expose
    @SerializedName("token_type")
    public String tokenType = "";
    /**
     * A primitive, so it reads 0 when the key is absent.
     */
    @SerializedName("expires_in")
    @Expose
    public int expiresIn;

    @SerializedName("scope")
    @Expose
    public String scope;
    @SerializedName("jti")
    @Expose
    public String jti;
    @SerializedName("userUniqueCode")
    @Expose
    public String userUniqueCode;
    @SerializedName("organizationUid")
    @Expose
    public String organizationUid;
    @SerializedName("username")
    @Expose
    public String username;
    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("businessUnitUid")
    @Expose
    public String businessUnitUid;

    @SerializedName("businessUnitName")
    @Expose
    public String businessUnitName;

    @SerializedName("lastLogin")
    @Expose
    public String lastLogin;

    @SerializedName("userLoginId")
    @Expose
    public String userLoginId;

    /**
     * Stays null when the roles key is absent, so callers check it before iterating.
     */
    @SerializedName("roles")
    @Expose
    public ArrayList<String> roles = null;

    @SerializedName("email")
    @Expose
    public String email;

    @SerializedName("error_description")
    @Expose
    public String errorDescription;

    @SerializedName("error")
    @Expose
    public String error;



}
