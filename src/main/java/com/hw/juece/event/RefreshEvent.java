/*
 * Mutable bag of filter values, all held as Strings, including the numeric-looking ids. Every
 * field starts null, and nothing here validates, parses or cross-checks them. A reader has to
 * treat any field as possibly unset. Each setter is independent, so setting one field, such as
 * plateId, does not clear or update a related one, such as districtId or plateName.
 */
package com.hw.juece.event;

public class RefreshEvent {

    private String plateName; //商圈板块名字
    private String plateId; //板块Id
    private String districtId; //区域Id
    /**
     * Untyped String with no comment or constraint here; its allowed values are not fixed by this
     * class.
     */
    private String type;
    private String time1; //开始时间
    private String time2; //截止时间
    /**
     * Kept apart from time1 and time2; setting it does not change either of them.
     */
    private String toDate; //时期
    private String blockId; //商圈
    private String loopId; //环线
    private String moneySquare; //套均
    private String volumeRateId;//容积率

    public String getLoopId() {
        return loopId;
    }

    public void setLoopId(String loopId) {
        this.loopId = loopId;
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

    public String getPlateName() {
        return plateName;
    }

    public void setPlateName(String plateName) {
        this.plateName = plateName;
    }

    public String getDistrictId() {
        return districtId;
    }

    public void setDistrictId(String districtId) {
        this.districtId = districtId;
    }

    public String getTime1() {
        return time1;
    }

    public void setTime1(String time1) {
        this.time1 = time1;
    }

    public String getTime2() {
        return time2;
    }

    public void setTime2(String time2) {
        this.time2 = time2;
    }

    public String getToDate() {
        return toDate;
    }

    public void setToDate(String toDate) {
        this.toDate = toDate;
    }

    public String getBlockId() {
        return blockId;
    }

    public void setBlockId(String blockId) {
        this.blockId = blockId;
    }

    public String getPlateId() {
        return plateId;
    }

    public void setPlateId(String plateId) {
        this.plateId = plateId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
