package com.hw.juece.event;

import org.json.JSONArray;

/**
 * Carries a JSON array of deal detail rows from whoever posts it to whoever subscribes; the array
 * is shared, not copied.
 */
public class HouseDealDetailEvent {
    private JSONArray dateArray;

    public JSONArray getDateArray() {
        return dateArray;
    }

    public void setDateArray(JSONArray dateArray) {
        this.dateArray = dateArray;
    }
}
