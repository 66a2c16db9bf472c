package com.hw.juece.activitys;

import com.hw.juece.event.LouPanSelectedEvent;

import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/**
 * Picks the user's sales office (案场) from the searchable house list and hands it back to
 * MyInfoActivity.
 */
public class AnChangListActivity extends AddloupanActivity {
    @Override
    protected void onHouseChosen(JSONObject house) {
        LouPanSelectedEvent event = new LouPanSelectedEvent();
        event.setLoupanObj(house);
        // Not sticky, so only a subscriber registered at this moment receives the chosen house.
        EventBus.getDefault().post(event);
        finish();
    }
}
