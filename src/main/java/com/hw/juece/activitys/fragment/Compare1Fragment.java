/*
 * Draws a two-line chart comparing two houses by area over the period time1 to time2, one line per
 * house. A sticky CompareHouseEvent fills the house ids, names and times that getData shares.
 * getData posts them with compare_type "1", and its callback turns each returned row into an x
 * label and one point per house. The request starts from whichever comes second: the event
 * handler, once lineChart has been injected, or onCreateView, once an event has filled
 * firstHouseId. The fragment stays registered with EventBus from construction until onDestroy.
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

public class Compare1Fragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    @ViewInject(R.id.line_chart)
    private LineChart lineChart;
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;

    /**
     * These fields are written by the event handler and read by getData. They stay null until the
     * first event, and onCreateView treats a non-null firstHouseId as proof that one has arrived.
     */
    private String time1;
    private String time2;
    private String firstHouseId;
    private String firstHouseName;
    private String secondHouseId;
    private String secondHouseName;
    private String type;

    /**
     * Registering in the constructor covers every instance, including those made by newInstance
     * and those the framework recreates through this no-arg constructor.
     */
    public Compare1Fragment() {
        // receives the sticky CompareHouseEvent with the two houses to compare
        EventBus.getDefault().registerSticky(this);
    }

    /**
     * Runs on the main thread for the sticky event delivered on registration and for each later
     * post. Fields are set in order, so if a lookup throws, the earlier fields hold new values,
     * the later ones keep their old values, and the request below still runs.
     */
    public void onEventMainThread(CompareHouseEvent message) {
        type = message.getType();
        try {
            firstHouseId = message.getFirstHouse().getString("house_id");
            secondHouseId = message.getSecondHouse().getString("house_id");
            firstHouseName = message.getFirstHouse().getString("house_name");
            secondHouseName = message.getSecondHouse().getString("house_name");
            time1 = message.getTime1();
            time2 = message.getTime2();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The sticky event arrives at construction time, before onCreateView has injected
        // lineChart; onCreateView then asks for the data itself.
        if (lineChart != null) {
            getData();
        }
    }

    /**
     * Each call sends one POST with a fresh HttpUtils, and its callback replaces the whole chart
     * data. With two calls in flight, the response that arrives last decides what is shown.
     */
    private void getData() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        // ak is the MD5 of Constants.KEY followed by the same digit sent as compare_type.
        params.addBodyParameter("ak", UtileTools.md5(Constants.KEY + "1"));
        params.addBodyParameter("time1", time1);
        params.addBodyParameter("time2", time2);
        params.addBodyParameter("house_id1", firstHouseId);
        params.addBodyParameter("compare_type", "1");//1按方位，2按楼层
        params.addBodyParameter("house_id2", secondHouseId);
        httpUtils.send(HttpRequest.HttpMethod.POST, Constants.BASE_URL + "competing_house_compare/", params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                LogUtils.d((String) responseInfo.result);
                JSONTokener jsonTokener = new JSONTokener((String) responseInfo.result);
                try {
                    JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                    String result = jsonObject.getString("result");
                    String msg = jsonObject.getString("msg");

                    if (result.equals(Constants.RESULT_SUCCESS)) {
                        JSONArray data = jsonObject.getJSONArray("data");
                        ArrayList<String> xValues = new ArrayList<>();
                        ArrayList<Entry> yValues = new ArrayList<>();
                        ArrayList<Entry> yValues2 = new ArrayList<>();
                        // Row i becomes x index i, with its label from area_name, the first
                        // house's point from bl and the second house's point from compare_bl. For
                        // example, three rows give labels at 0, 1 and 2 and three points on each
                        // line, so the two lines share x positions. An empty array gives two empty
                        // data sets.
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject tem = data.getJSONObject(i);
                            // Both extras wrap the same row. name and index "1" or "2" tell which
                            // house a point belongs to, and type "1" marks the area comparison.
                            // Each extra becomes its Entry's data object, which reaches the marker
                            // view with the highlighted entry.
                            JSONObject extra = new JSONObject();
                            extra.put("data", tem);
                            extra.put("name", firstHouseName);
                            extra.put("index", "1");
                            extra.put("type", "1");
                            JSONObject extra2 = new JSONObject();
                            extra2.put("data", tem);
                            extra2.put("name", secondHouseName);
                            extra2.put("index", "2");
                            extra2.put("type", "1");
                            xValues.add(tem.getString("area_name"));
                            yValues.add(new Entry((float) tem.getDouble("bl"), i,extra));
                            yValues2.add(new Entry((float) tem.getDouble("compare_bl"), i,extra2));
                        }
                        // Fill alpha is 85 out of 255. The first line's circles have radius 4
                        // against the second line's 3, so where points coincide, the first circle
                        // shows around the second.
                        LineDataSet lineDataSet = new LineDataSet(yValues, firstHouseName);
                        lineDataSet.setColor(Color.rgb(206, 248, 255));
                        lineDataSet.setCircleColor(Color.rgb(45, 93, 105));
                        lineDataSet.setLineWidth(1f);
                        lineDataSet.setCircleSize(4f);
                        lineDataSet.setDrawFilled(true);
                        lineDataSet.setDrawCircleHole(false);
                        lineDataSet.setValueTextSize(9f);
                        lineDataSet.setFillAlpha(85);
                        lineDataSet.setDrawFilled(true);
                        lineDataSet.setDrawValues(false);
                        lineDataSet.setFillColor(Color.rgb(206,248,255));

                        LineDataSet lineDataSet2 = new LineDataSet(yValues2, secondHouseName);
                        lineDataSet2.setColor(Color.rgb(153,235,209));
                        lineDataSet2.setCircleColor(Color.rgb(45, 93, 105));
                        lineDataSet2.setLineWidth(1f);
                        lineDataSet2.setCircleSize(3f);
                        lineDataSet2.setDrawCircleHole(false);
                        lineDataSet2.setValueTextSize(9f);
                        lineDataSet2.setDrawValues(false);
                        lineDataSet2.setFillAlpha(85);
                        lineDataSet2.setDrawFilled(true);
                        lineDataSet2.setDrawFilled(true);
                        lineDataSet2.setFillColor(Color.rgb(153,235,209));

                        // List order is drawing order and legend order, so the second house is
                        // drawn over the first.
                        ArrayList<ILineDataSet> lineDataSets = new ArrayList<ILineDataSet>();
                        lineDataSets.add(lineDataSet); // add the datasets
                        lineDataSets.add(lineDataSet2);

                        // create a data object with the datasets
                        LineData lineData = new LineData(xValues, lineDataSets);
                        lineChart.setData(lineData);
                        // The formatter truncates toward zero and appends a percent sign, so 37.8
                        // shows as "37%" and -2.5 as "-2%". It is set again after every successful
                        // response.
                        lineChart.getAxisLeft().setValueFormatter(new YAxisValueFormatter(){
                            @Override
                            public String getFormattedValue(float value, YAxis yAxis) {
                                return (int)value+"%";
                            }
                        });
                        // Without invalidate, the new data would not be redrawn until something
                        // else triggered a redraw.
                        lineChart.invalidate(); // refresh
                    } else {
                        // A response whose result differs from Constants.RESULT_SUCCESS shows the
                        // server's msg in an alert.
                        Crouton.makeText(getActivity(), "加载失败: " + msg, Style.ALERT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.d(e.toString());
                LogUtils.d(s);
                // getActivity() is null if the fragment has detached before the request fails.
                if (getActivity() == null) {
                    return;
                }
                Crouton.makeText(getActivity(), "加载失败: " + s, Style.ALERT).show();
            }
        });
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment Compare1Fragment.
     */
    public static Compare1Fragment newInstance(String param1, String param2) {
        // The constructor has already registered the instance before the arguments are set, so the
        // event handler can run before onCreate.
        Compare1Fragment fragment = new Compare1Fragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments exist only when the fragment was created through newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_compare1, container, false);
        // Injection assigns lineChart from the inflated layout, and the setup below depends on it
        // being non-null. From here on, the event handler requests data itself.
        ViewUtils.inject(this, view);

        MyMarkerViewForCompare mv = new MyMarkerViewForCompare(getActivity(), R.layout.custom_marker_view_1);

        // set the marker to the chart
        lineChart.setMarkerView(mv);
        lineChart.setBackgroundColor(Color.WHITE);
        // Adds 20 percent of the axis range above the highest value, leaving room above the top
        // point.
        lineChart.getAxisLeft().setSpaceTop(20f);
        // Extra space in dp, in the order left, top, right, bottom.
        lineChart.setExtraOffsets(20f, 40f, 20f, 20f);
        lineChart.setDescription("");//数据描述
        lineChart.setNoDataTextDescription("还没有数据,试试换个时间吧");

        XAxis xAxis = lineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // A skip count of 0 draws every x label.
        xAxis.setLabelsToSkip(0);
        xAxis.setTextSize(8f);

        Legend l = lineChart.getLegend();
        l.setForm(Legend.LegendForm.CIRCLE);

        //关闭右纵坐标轴
        lineChart.getAxisRight().setEnabled(false);

        // A new chart needs the data of the houses already received.
        if (firstHouseId != null) {
            getData();
        }
        return view;
    }

    /**
     * Forwards only while mListener is set; onDetach clears it.
     */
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
        // This pairs with the registration in the constructor, and no event reaches this instance
        // afterwards. A request already in flight can still call back.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
