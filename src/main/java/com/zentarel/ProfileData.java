/*
 * Serializable bag of profile fields that all start as null; only some have getters or setters,
 * and no value is checked when set.
 */
package com.zentarel;

import java.io.Serializable;

/**
 * Declares no serialVersionUID, so the JVM derives one from the class shape; adding or removing
 * fields stops older serialized objects from being read back.
 */
public class ProfileData implements Serializable {

    private String name = null;
    private String nickname = null;
    private String phone = null;
    private String imageUrl = null;
    private String email = null;
    private String street = null;
    private String city = null;
    private String zip = null;
    private String country = null;
    private String company = null;
    private String jobTitle = null;
    private String website = null;
    private String note = null;
    private ContactDetail[] phones = null;
    private String alias = null;

    public String getName() {
        return name;
    }

    /**
     * Stores the value as given; null and empty strings are accepted unchanged.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * Returns null until setPhone has been called with a value.
     */
    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

}
