package com.hw.juece.event;

import org.json.JSONObject;

/**
 * The two houses chosen for comparison (JSON rows with house_id and house_name) and the period,
 * posted sticky by Competitor4Fragment for the Compare pages.
 */
public class CompareHouseEvent {

    /**
     * The setters store the given objects without copying them, so the sender and the Compare
     * pages share the same JSONObjects.
     */
    private JSONObject firstHouse;
    private JSONObject secondHouse;
    private String type; //时期类型
    private String time1; //开始时间
    private String time2; //截止时间

    public JSONObject getFirstHouse() {
        return firstHouse;
    }

    public void setFirstHouse(JSONObject firstHouse) {
        this.firstHouse = firstHouse;
    }

    public JSONObject getSecondHouse() {
        return secondHouse;
    }

    public void setSecondHouse(JSONObject secondHouse) {
        this.secondHouse = secondHouse;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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
}
