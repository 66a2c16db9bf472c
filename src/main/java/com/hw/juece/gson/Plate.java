/*
 * Gson model for a plate, holding district_id, plate_id, plate_name and plate_py. Unlike
 * LandDetail, the ids here are Strings, so a missing key leaves null instead of 0. Setters let
 * code build or change instances outside Gson too.
 */
package com.hw.juece.gson;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Plate implements Serializable {
    @Expose
    @SerializedName("district_id")
    private String districtId;
    @Expose
    @SerializedName("plate_id")
    private String plateId;

    @Expose
    @SerializedName("plate_name")
    private String plateName;

    @Expose
    @SerializedName("plate_py")
    private String platePy;

    public String getPlatePy() {
        return platePy;
    }

    public void setPlatePy(String platePy) {
        this.platePy = platePy;
    }

    public String getPlateId() {
        return plateId;
    }

    public void setPlateId(String plateId) {
        this.plateId = plateId;
    }

    public String getDistrictId() {
        return districtId;
    }

    public void setDistrictId(String districtId) {
        this.districtId = districtId;
    }

    public String getPlateName() {
        return plateName;
    }

    public void setPlateName(String plateName) {
        this.plateName = plateName;
    }
}
