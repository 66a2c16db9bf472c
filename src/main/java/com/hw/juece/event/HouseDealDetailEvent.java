/*
 * Mutable holder for one JSONArray; the setter stores the given reference as is.
 */
package com.hw.juece.event;

import org.json.JSONArray;

public class HouseDealDetailEvent {
    private JSONArray dataArray;

    public JSONArray getDataArray() {
        return dataArray;
    }

    public void setDataArray(JSONArray dataArray) {
        this.dataArray = dataArray;
    }
}
