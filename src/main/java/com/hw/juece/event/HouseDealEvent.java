/*
 * Mutable holder for one JSONObject, which stays null until setData is called.
 */
package com.hw.juece.event;

import org.json.JSONObject;

public class HouseDealEvent {

    private JSONObject data;

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }
}
