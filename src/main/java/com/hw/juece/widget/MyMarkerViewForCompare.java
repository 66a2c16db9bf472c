/*
 * Chart marker that shows a four-line tooltip for a tapped point on a comparison line chart. The
 * constructor binds four TextViews from the inflated layout, and refreshContent fills them from
 * the JSONObject attached to the Entry on every redraw. The two offset methods place the box
 * centred above the point. The layout must contain tvContent through tvContent3, and the entry
 * data must carry the keys type, index, name and data.
 */
package com.hw.juece.widget;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.hw.juece.R;
import com.lidroid.xutils.util.LogUtils;

import org.json.JSONObject;

/**
 * @description 折线图点击提示
 */
public class MyMarkerViewForCompare extends MarkerView {

    private TextView tvContent1,tvContent2,tvContent3,tvContent4;

    public MyMarkerViewForCompare(Context context, int layoutResource) {
        super(context, layoutResource);
        findViewById(layoutResource);
        tvContent1 = (TextView) findViewById(R.id.tvContent);
        tvContent2 = (TextView) findViewById(R.id.tvContent1);
        tvContent3 = (TextView) findViewById(R.id.tvContent2);
        tvContent4 = (TextView) findViewById(R.id.tvContent3);
    }

    // callbacks everytime the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {

        // Each Entry must carry a JSONObject as its data. Other data makes this cast throw
        // ClassCastException, and null data makes the next line throw, both outside the try below.
        JSONObject jsonObject = (JSONObject) e.getData();
        LogUtils.d(jsonObject.toString());
        try {
            // getString throws JSONException for a missing key; the catch below then leaves any
            // lines already set in place.
            String type = jsonObject.getString("type");
            String index = jsonObject.getString("index");
            tvContent1.setText(jsonObject.getString("name"));

            // The three type checks are separate ifs. Any type other than "1", "2" or "3" changes
            // only the name line and leaves lines two to four showing the previous entry's text.
            if(type.equals("1")){
                // index "1" reads bl and count; any other index reads compare_bl and
                // compare_count. Example: type "1", index "2", data {area_name:"90",
                // compare_bl:"12", compare_count:"30"} shows "90㎡", "12%" and "30套".
                if(index.equals("1")){
                    tvContent2.setText(jsonObject.getJSONObject("data").getString("area_name")+"㎡");
                    tvContent3.setText(jsonObject.getJSONObject("data").getString("bl")+"%");
                    tvContent4.setText(jsonObject.getJSONObject("data").getString("count")+"套");
                }else{
                    tvContent2.setText(jsonObject.getJSONObject("data").getString("area_name")+"㎡");
                    tvContent3.setText(jsonObject.getJSONObject("data").getString("compare_bl")+"%");
                    tvContent4.setText(jsonObject.getJSONObject("data").getString("compare_count")+"套");
                }

            }
            // For type "2", the floor_name value is shown without a unit suffix.
            if(type.equals("2")){
                if(index.equals("1")){
                    tvContent2.setText(jsonObject.getJSONObject("data").getString("floor_name"));
                    tvContent3.setText(jsonObject.getJSONObject("data").getString("bl")+"%");
                    tvContent4.setText(jsonObject.getJSONObject("data").getString("count")+"套");
                }else{
                    tvContent2.setText(jsonObject.getJSONObject("data").getString("floor_name"));
                    tvContent3.setText(jsonObject.getJSONObject("data").getString("compare_bl")+"%");
                    tvContent4.setText(jsonObject.getJSONObject("data").getString("compare_count")+"套");
                }
            }
            // Both branches for type "3" read bl and nums, so the index makes no difference to
            // what this type shows.
            if(type.equals("3")){
                if(index.equals("1")){
                    tvContent2.setText(jsonObject.getJSONObject("data").getString("hot_price_name")+"元");
                    tvContent3.setText(jsonObject.getJSONObject("data").getString("bl")+"%");
                    tvContent4.setText(jsonObject.getJSONObject("data").getString("nums")+"套");
                }else{
                    tvContent2.setText(jsonObject.getJSONObject("data").getString("hot_price_name")+"元");
                    tvContent3.setText(jsonObject.getJSONObject("data").getString("bl")+"%");
                    tvContent4.setText(jsonObject.getJSONObject("data").getString("nums")+"套");
                }
            }

        } catch (Exception e1) {
            // Any failure while reading the JSON is only printed, so the marker still draws with
            // whatever text it already had.
            e1.printStackTrace();
        }

    }

    /**
     * Example: a marker 120 px wide returns -60, so its midpoint sits on the touched x.
     */
    @Override
    public int getXOffset(float xpos) {
        // this will center the marker-view horizontally
        return -(getWidth() / 2);
    }

    /**
     * Example: a marker 80 px tall returns -80, so its bottom edge sits at the touched y.
     */
    @Override
    public int getYOffset(float ypos) {
        // this will cause the marker-view to be above the selected value
        return -getHeight();
    }
}
