/*
 * Account data decoded from JSON by Gson. Every field carries @Expose, so a Gson built with
 * excludeFieldsWithoutExposeAnnotation, as UtileTools.gsonCreate is, reads each field from the
 * snake_case key in its @SerializedName. Keys absent from the JSON leave ints at 0 and Strings
 * null. Being Serializable, the whole object can pass through Java serialization.
 */
package com.hw.juece.gson;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The logged-in account, read from registration_login's data.
 */
public class Customer implements Serializable {
    /**
     * id, registrationId and mobile have no setters, so after decoding only reflection, as Gson
     * uses, can change them.
     */
    @Expose
    @SerializedName("id")
    private int id;
    @Expose
    @SerializedName("registration_id")
    private String registrationId;
    @Expose
    @SerializedName("mobile")
    private String mobile;
    @Expose
    @SerializedName("user_name")
    private String userName;
    @Expose
    @SerializedName("house_id")
    private String houseId;
    @Expose
    @SerializedName("house_name")
    private String houseName;
    /**
     * Decoded from a JSON number; if the key is absent the value stays 0.
     */
    @Expose
    @SerializedName("position_id")
    private int positionId;

    public int getId() {
        return id;
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public String getMobile() {
        return mobile;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getHouseId() {
        return houseId;
    }

    public void setHouseId(String houseId) {
        this.houseId = houseId;
    }

    public String getHouseName() {
        return houseName;
    }

    public void setHouseName(String houseName) {
        this.houseName = houseName;
    }

    public int getPositionId() {
        return positionId;
    }

    public void setPositionId(int positionId) {
        this.positionId = positionId;
    }
}
