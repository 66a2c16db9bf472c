/*
 * Shows a line chart comparing two houses for compare type 3. A sticky CompareHouseEvent supplies
 * the two house ids, the names and the time range. getData posts them to the
 * competing_house_compare endpoint and turns the reply's two price arrays into two filled line
 * data sets that share one set of x labels. Event delivery and view creation can come in either
 * order, so each side checks the other: the event handler loads only once the chart is injected,
 * and onCreateView loads only once a house id has arrived. The y axis shows each value as a whole
 * percent.
 */
package com.hw.juece.activitys.fragment;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.hw.juece.Constants;
import com.hw.juece.R;
import com.hw.juece.event.CompareHouseEvent;
import com.hw.juece.utils.UtileTools;
import com.hw.juece.widget.MyMarkerViewForCompare;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Compare3Fragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String type;
    private String firstHouseId;
    private String secondHouseId;
    private String firstHouseName;
    private String secondHouseName;
    private String time1;
    private String time2;
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;

    /**
     * Null until ViewUtils.inject runs in onCreateView; the event handler relies on that null to
     * decide whether it can load now.
     */
    @ViewInject(R.id.line_chart)
    private LineChart lineChart;

    public Compare3Fragment() {
        // Registered as sticky in the constructor, so an event posted before this fragment existed
        // is delivered at once; onDestroy unregisters it. The view is not injected yet when the
        // event arrives, so onCreateView asks for the data.
        EventBus.getDefault().registerSticky(this);
    }

    /**
     * Runs on the main thread for each posted CompareHouseEvent, and through the sticky
     * registration also for the last one posted before registering. org.json's getString throws on
     * a missing key, so the assignments stop at the first missing field and the later fields keep
     * their previous values; getData still runs if the chart exists.
     */
    public void onEventMainThread(CompareHouseEvent event) {
        type = event.getType();

        try {
            firstHouseId = event.getFirstHouse().getString("house_id");
            secondHouseId = event.getSecondHouse().getString("house_id");
            firstHouseName = event.getFirstHouse().getString("house_name");
            secondHouseName = event.getSecondHouse().getString("house_name");
            time1 = event.getTime1();
            time2 = event.getTime2();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (lineChart != null) {
            getData();
        }
    }

    /**
     * Posts both house ids and both times with compare_type "3"; ak is the MD5 of Constants.KEY
     * followed by "3". The callback builds a fresh LineData from each reply, so a later event
     * replaces both lines rather than adding to them.
     */
    private void getData() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("ak", UtileTools.md5(Constants.KEY + "3"));
        params.addBodyParameter("time1", time1);
        params.addBodyParameter("time2", time2);
        params.addBodyParameter("house_id1", firstHouseId);
        params.addBodyParameter("compare_type", "3");
        params.addBodyParameter("house_id2", secondHouseId);

        httpUtils.send(HttpRequest.HttpMethod.POST, Constants.BASE_URL + "competing_house_compare/", params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                LogUtils.d((String) responseInfo.result);
                JSONTokener tokener = new JSONTokener((String) responseInfo.result);
                try {
                    // A parse error, a missing key or a reply that is not an object lands in the
                    // catch below, which only prints the stack trace and leaves the chart as it
                    // was.
                    JSONObject result = (JSONObject) tokener.nextValue();

                    String success = result.getString("result");
                    String msg = result.getString("msg");

                    // Any other result value is shown to the user with the server's msg.
                    if (success.equals(Constants.RESULT_SUCCESS)) {
                        JSONArray data1 = result.getJSONObject("data").getJSONArray("house1_price");
                        JSONArray data2 = result.getJSONObject("data").getJSONArray("house2_price");
                        ArrayList<String> xVals = new ArrayList<>();
                        ArrayList<Entry> yVals = new ArrayList<>();
                        ArrayList<Entry> yVals2 = new ArrayList<>();

                        // Iterates over house1's length and indexes house2 by the same position;
                        // where house2 has fewer items, its line stops at its last band.
                        for (int i = 0; i < data1.length(); i++) {
                            JSONObject tem = data1.getJSONObject(i);
                            // optJSONObject returns null past the end of data2 instead of
                            // throwing; items of data2 beyond data1's length are never read,
                            // because the loop bound is data1's length.
                            JSONObject tem2 = data2.optJSONObject(i);
                            //不能直接用tem 因为需要一些额外标识
                            JSONObject house1 = new JSONObject();
                            // Each entry carries this wrapper as its data object. It holds the raw
                            // item plus the house name, which line it belongs to ("1" or "2") and
                            // the compare type, so code that reads a highlighted entry can tell
                            // the two houses apart.
                            house1.put("data", tem);
                            house1.put("name", firstHouseName);
                            house1.put("index", "1");
                            house1.put("type", "3");

                            JSONObject house2 = new JSONObject();
                            house2.put("data", tem2);
                            house2.put("name", secondHouseName);
                            house2.put("index", "2");
                            house2.put("type", "3");

                            xVals.add(tem.getString("hot_price_name"));
                            // The y value is bl cast to float, and the x index is the loop
                            // position, so both lines share the same x positions.
                            yVals.add(new Entry((float) tem.getDouble("bl"), i, house1));
                            if (tem2 != null) {
                                yVals2.add(new Entry((float) tem2.getDouble("bl"), i, house2));
                            }
                        }
                        LineDataSet set1 = new LineDataSet(yVals, firstHouseName);
                        set1.setColor(Color.rgb(206, 248, 255));
                        set1.setCircleColor(Color.rgb(45,93,105));
                        set1.setLineWidth(1f);
                        set1.setCircleSize(4f);
                        set1.setDrawCircleHole(false);
                        set1.setValueTextSize(9f);
                        set1.setDrawValues(false);
                        // Fill alpha is on a 0–255 scale, so 85 gives each line's fill about one
                        // third opacity.
                        set1.setFillAlpha(85);
                        set1.setDrawFilled(true);
                        set1.setFillColor(Color.rgb(206, 248, 255));

                        LineDataSet set2 = new LineDataSet(yVals2, secondHouseName);
                        set2.setColor(Color.rgb(153, 235, 209));
                        set2.setCircleColor(Color.rgb(45,93,105));
                        set2.setLineWidth(1f);
                        set2.setCircleSize(3f);
                        set2.setDrawCircleHole(false);
                        set2.setValueTextSize(9f);
                        set2.setDrawValues(false);
                        set2.setFillAlpha(85);
                        set2.setDrawFilled(true);
                        set2.setFillColor(Color.rgb(153, 235, 209));

                        // set1 is added first, so house1 is data set index 0 and house2 is index
                        // 1, which is also their legend order.
                        ArrayList<ILineDataSet> dataSetList = new ArrayList<>();
                        dataSetList.add(set1);
                        dataSetList.add(set2);

                        LineData lineData = new LineData(xVals, dataSetList);
                        lineChart.setData(lineData);



                        // The cast truncates toward zero, so 37.8 shows as "37%" and -2.5 as
                        // "-2%".
                        lineChart.getAxisLeft().setValueFormatter(new YAxisValueFormatter() {
                            @Override
                            public String getFormattedValue(float value, YAxis yAxis) {
                                return (int)value + "%";
                            }
                        });


                        // setData alone does not redraw; invalidate makes the chart draw the new
                        // lines.
                        lineChart.invalidate(); // refresh
                    } else {
                        Crouton.makeText(getActivity(), "加载失败: " + msg, Style.ALERT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.d(error.toString());
                LogUtils.d(msg);
                // getActivity() is null if the fragment is detached before the request fails.
                if (getActivity() == null) {
                    return;
                }
                Crouton.makeText(getActivity(), "加载失败: " + msg, Style.ALERT).show();
            }
        });
    }

    /**
     * Stores the two strings in the arguments bundle, which the framework keeps across recreation;
     * onCreate copies them back into mParam1 and mParam2.
     */
    public static Compare3Fragment newInstance(String param1, String param2) {
        Compare3Fragment fragment = new Compare3Fragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_compare3, container, false);
        // Fills the @ViewInject fields from the inflated view; lineChart is null before this call,
        // so all chart setup must come after it.
        ViewUtils.inject(this, view);

        MyMarkerViewForCompare mv = new MyMarkerViewForCompare(getActivity(), R.layout.custom_marker_view_1);
        lineChart.setMarkerView(mv);

        lineChart.setBackgroundColor(Color.WHITE);
        lineChart.setDescription("");
        // The top space is a percentage of the axis range left above the highest value;
        // setExtraOffsets adds padding in left, top, right, bottom order.
        lineChart.getAxisLeft().setSpaceTop(20);
        lineChart.setExtraOffsets(20, 40, 20, 20);
        lineChart.setNoDataTextDescription("还没有数据,试试换个时间吧");
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // Skipping 0 labels makes the chart draw every x label instead of thinning them out.
        xAxis.setLabelsToSkip(0);
        xAxis.setTextSize(6f);

        Legend l = lineChart.getLegend();
        l.setForm(Legend.LegendForm.CIRCLE);
        lineChart.getAxisRight().setEnabled(false);

        // A new chart needs the data of the houses already received.
        if (firstHouseId != null) {
            getData();
        }
        return view;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onDestroy() {
        // Matches the registration in the constructor, so a destroyed fragment stops receiving
        // events.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
