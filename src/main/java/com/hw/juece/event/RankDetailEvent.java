/*
 * A plain carrier of ten string fields: a title, the rank type, the district, plate and loop ids,
 * the period code and times, and two range ids. Each field has a getter and a setter. Nothing is
 * validated or defaulted, so a receiver must handle null in any field. The two range fields keep
 * snake_case names, so their accessors are getTotal_price_type_id and getArea_type_id.
 */
package com.hw.juece.event;

/**
 * Opens a ranking detail: the tapped row's title and ids plus the current time filters, posted
 * sticky by RankFragment. Fields the sender leaves unset stay null.
 */
public class RankDetailEvent {

    private String title; //标题
    private String districtId; //区域Id
    private String rankType;
    private String plateId; //板块Id
    private String toDate; //时期
    private String time1; //开始时间
    private String time2; //截止时间
    private String loopId; //环线
    private String total_price_type_id; //总价段
    private String area_type_id; //面积段

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDistrictId() {
        return districtId;
    }

    public void setDistrictId(String districtId) {
        this.districtId = districtId;
    }

    public String getRankType() {
        return rankType;
    }

    public void setRankType(String rankType) {
        this.rankType = rankType;
    }

    public String getPlateId() {
        return plateId;
    }

    public void setPlateId(String plateId) {
        this.plateId = plateId;
    }

    public String getToDate() {
        return toDate;
    }

    public void setToDate(String toDate) {
        this.toDate = toDate;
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

    public String getLoopId() {
        return loopId;
    }

    public void setLoopId(String loopId) {
        this.loopId = loopId;
    }

    public String getTotal_price_type_id() {
        return total_price_type_id;
    }

    public void setTotal_price_type_id(String total_price_type_id) {
        this.total_price_type_id = total_price_type_id;
    }

    public String getArea_type_id() {
        return area_type_id;
    }

    public void setArea_type_id(String area_type_id) {
        this.area_type_id = area_type_id;
    }
}
