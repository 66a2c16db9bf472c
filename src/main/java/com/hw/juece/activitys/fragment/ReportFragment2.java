/*
 * Reuses ReportFragment's loading and list but queries report_user_performance/ instead. Each row
 * is labeled with the consultant's user_name and count. A tap opens ReyuanDetailActivity for that
 * consultant with the period and their id, name and count.
 */
package com.hw.juece.activitys.fragment;

import android.content.Intent;

import com.hw.juece.activitys.ReyuanDetailActivity;

import org.json.JSONObject;

/**
 * Report page 1: each sales consultant's customers in the period; a row opens that consultant's
 * counts per level.
 */
public class ReportFragment2 extends ReportFragment {
    public static ReportFragment2 newInstance(String param1, String param2) {
        return new ReportFragment2();
    }

    @Override
    protected String endpoint() {
        return "report_user_performance/";
    }

    @Override
    protected String[] row(JSONObject row) throws Exception {
        return new String[]{row.getString("user_name"), row.getString("nums")};
    }

    @Override
    protected void open(JSONObject row) throws Exception {
        Intent intent = new Intent(getActivity(), ReyuanDetailActivity.class);
        intent.putExtra("time1", time1);
        intent.putExtra("time2", time2);
        intent.putExtra("to_date", to_date);
        // Unlike the base class, the level is a fixed "0" instead of being read from the row; the
        // row supplies user_id, user_name and nums.
        intent.putExtra("customer_level", "0");
        intent.putExtra("user_id", row.getString("user_id"));
        intent.putExtra("user_name", row.getString("user_name"));
        intent.putExtra("nums", row.getString("nums"));
        startActivity(intent);
    }
}
