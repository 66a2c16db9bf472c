package com.hw.juece.event;

import org.json.JSONObject;

/**
 * Carries one deal JSON object between components; the holder sees later changes made to the same
 * object.
 */
public class HouseDealEvent {

    private JSONObject date;

    public JSONObject getDate() {
        return date;
    }

    public void setDate(JSONObject date) {
        this.date = date;
    }
}
