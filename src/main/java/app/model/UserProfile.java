/*
 * Holds a user's profile read from JSON: id, alias, first and last names, image URL, phone and
 * email. Getters cover id, names, phone and email, while aliasName and imageUrl have none.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserProfile implements Serializable {

    @Expose
    @SerializedName("id")
    private int id;
    /**
     * The aliasname key maps to an int, so a JSON value there must be numeric, such as 12 or "12",
     * or parsing fails.
     */
    @Expose
    @SerializedName("aliasname")
    private int aliasName;
    @Expose
    @SerializedName("firstName")
    private String firstName;
    @Expose
    @SerializedName("lastName")
    private String lastName;
    @Expose
    @SerializedName("imageUrl")
    private String imageUrl;
    @Expose
    @SerializedName("phoneNumber")
    private String phoneNumber;
    @Expose
    @SerializedName("email")
    private String email;

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public int getId() {
        return id;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
