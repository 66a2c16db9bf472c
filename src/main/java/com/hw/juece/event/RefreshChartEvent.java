/*
 * Plain holder for eight String filter values with one getter and one setter each. Nothing here
 * parses, checks or defaults a value, so a reader gets back exactly what was set, null included.
 * Times and ids stay text, and any conversion is left to whoever reads the event.
 */
package com.hw.juece.event;

/**
 * Filter values for the market chart pages, posted sticky by MarketingDetailActivity. Every field
 * is an optional String, so null means the filter was not set.
 */
public class RefreshChartEvent {

    /**
     * time1 and time2 are stored independently, and nothing makes them agree, so a range can
     * arrive with either end missing or in either order.
     */
    private String time1; //开始时间
    private String time2; //截止时间
    private String houseId; //楼盘Id
    private String houseTypeId; //户型类别Id
    private String toDate; //时期
    private String groupType;
    private String from;
    private String compareType;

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

    public String getHouseId() {
        return houseId;
    }

    public void setHouseId(String houseId) {
        this.houseId = houseId;
    }

    public String getHouseTypeId() {
        return houseTypeId;
    }

    public void setHouseTypeId(String houseTypeId) {
        this.houseTypeId = houseTypeId;
    }

    public String getToDate() {
        return toDate;
    }

    public void setToDate(String toDate) {
        this.toDate = toDate;
    }

    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getCompareType() {
        return compareType;
    }

    public void setCompareType(String compareType) {
        this.compareType = compareType;
    }
}
