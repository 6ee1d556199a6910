/*
 * Holds a user's first and last name on top of the id and photo links kept by VkObject. Jackson
 * builds it through the annotated constructor, and the copy constructor copies the names and
 * leaves the rest to VkObject's copy constructor.
 */
package com.torromex.vksociallibrary.model.entity;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * User data deserialized by Jackson from JSON keyed by API field names such as first_name and
 * photo_100.
 */
public class User extends VkObject {
    private String firstName;
    private String lastName;

    /**
     * Jackson matches each JSON key to a parameter by name; a key missing from the answer gives
     * null, or 0 for the id.
     */
    @JsonCreator
    public User(@JsonProperty("id") long id,
                @JsonProperty("first_name") String firstName,
                @JsonProperty("last_name") String lastName,
                @JsonProperty("photo_50") String urlPhoto50,
                @JsonProperty("photo_100") String urlPhoto100,
                @JsonProperty("photo_200") String urlPhoto200) {
        super(id, urlPhoto50, urlPhoto100, urlPhoto200);

        this.firstName = firstName;
        this.lastName = lastName;
    }

    public User(User user) {
        super(user);
        firstName = user.firstName;
        lastName = user.lastName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }
}
