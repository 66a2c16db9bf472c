package com.hw.juece.widget;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.hw.juece.R;

import org.json.JSONObject;

/**
 * @description 折线图点击提示
 */
public class MyMarkerView extends MarkerView {

    /**
     * The three views must exist in the layout passed in, or findViewById returns null.
     */
    private TextView tvContent1, tvContent2,tvContent3;

    public MyMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        tvContent1 = (TextView) findViewById(R.id.tvContent);
        tvContent2 = (TextView) findViewById(R.id.tvContent1);
        tvContent3 = (TextView) findViewById(R.id.tvContent2);
    }

    // callbacks everytime the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {

        // Each chart Entry must carry a JSONObject as its data. Any other type throws
        // ClassCastException, which the try below does not cover.
        JSONObject jsonObject = (JSONObject) e.getData();

        // A missing key throws JSONException. It is caught, and the lines set so far keep their
        // text while the rest show the previous values.
        try {
            tvContent1.setText("总金额:" + jsonObject.getString("sum_total_price") + "亿元");
            tvContent2.setText("价格:" + jsonObject.getString("avg_price") + "元/㎡");
            tvContent3.setText("套数:" + jsonObject.getString("nums") + "套");

        } catch (Exception e1) {
            e1.printStackTrace();
        }

    }

    @Override
    public int getXOffset(float xpos) {
        // this will center the marker-view horizontally
        return -(getWidth() / 2);
    }

    @Override
    public int getYOffset(float ypos) {
        // this will cause the marker-view to be above the selected value
        return -getHeight();
    }
}
