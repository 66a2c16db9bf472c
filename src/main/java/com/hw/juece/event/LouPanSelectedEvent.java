/*
 * Mutable holder for one JSONObject; the setter stores the given reference without copying.
 */
package com.hw.juece.event;

import org.json.JSONObject;

public class LouPanSelectedEvent {
    private JSONObject loupanObj;

    public JSONObject getLoupanObj() {
        return loupanObj;
    }

    public void setLoupanObj(JSONObject loupanObj) {
        this.loupanObj = loupanObj;
    }
}
