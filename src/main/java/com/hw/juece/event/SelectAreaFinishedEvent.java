/*
 * Carries the result of an area selection as Strings, mostly in pairs of an id or code and its
 * display name. The pairs are districtId/districtName, plateId/plateName, loopId/loopName,
 * moneySquare/moneyName and volumeRateId/volumeName. houseTypeId stands alone. Implementing
 * Serializable lets an instance go into an Intent or Bundle extra. The setters are independent, so
 * a caller must set both halves of a pair, or the id and name can disagree. Every field starts
 * null.
 */
package com.hw.juece.event;

import java.io.Serializable;

/**
 * All fields are Strings, which are Serializable, so the whole object can be serialized without
 * extra handling.
 */
public class SelectAreaFinishedEvent implements Serializable {
    private String districtId, districtName;
    /**
     * houseTypeId has no matching name field, unlike the other ids.
     */
    private String houseTypeId, plateName;
    private String plateId, loopId, loopName;
    private String moneySquare, moneyName; //套均
    private String volumeRateId, volumeName;//容积率

    public String getVolumeName() {
        return volumeName;
    }

    public void setVolumeName(String volumeName) {
        this.volumeName = volumeName;
    }

    public String getMoneyName() {
        return moneyName;
    }

    public void setMoneyName(String moneyName) {
        this.moneyName = moneyName;
    }

    public String getLoopId() {
        return loopId;
    }

    public void setLoopId(String loopId) {
        this.loopId = loopId;
    }

    public String getLoopName() {
        return loopName;
    }

    public void setLoopName(String loopName) {
        this.loopName = loopName;
    }

    public String getMoneySquare() {
        return moneySquare;
    }

    public void setMoneySquare(String moneySquare) {
        this.moneySquare = moneySquare;
    }

    public String getVolumeRateId() {
        return volumeRateId;
    }

    public void setVolumeRateId(String volumeRateId) {
        this.volumeRateId = volumeRateId;
    }

    public String getHouseTypeId() {
        return houseTypeId;
    }

    public void setHouseTypeId(String houseTypeId) {
        this.houseTypeId = houseTypeId;
    }

    public String getDistrictName() {
        return districtName;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    public String getPlateName() {
        return plateName;
    }

    public void setPlateName(String plateName) {
        this.plateName = plateName;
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
}
