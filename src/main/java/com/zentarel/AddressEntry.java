/*
 * Serializable holder for one address: a type stored as text, a street and a region, each read and
 * written through plain accessors.
 */
package com.zentarel;

import java.io.Serializable;

public class AddressEntry implements Serializable {

    /**
     * Stored as a string, not the enum; starts as the name of the UNKNOWN constant.
     */
    private String type = AddressType2.UNKNOWN.toString();
    private String street = "";
    private String region = "";

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }
}
