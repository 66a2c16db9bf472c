/*
 * Gson model pairing a date string with an int count read from date_num.
 */
package com.hw.juece.gson;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LandGroup implements Serializable {
    @Expose
    @SerializedName("date")
    private String date;

    /**
     * An int field, so it reads 0 when date_num is absent from the JSON.
     */
    @Expose
    @SerializedName("date_num")
    private int dateNum;


    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getDateNum() {
        return dateNum;
    }

    public void setDateNum(int dateNum) {
        this.dateNum = dateNum;
    }
}
