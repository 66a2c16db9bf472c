/*
 * Shows two charts for a housing market query: a filled line chart of average price and a bar
 * chart of counts, both over the same date labels. The query fields are filled by a
 * RefreshChartEvent from EventBus or changed by the group-type radio buttons, and each path ends
 * in getData. getData posts those fields, then rebuilds both charts from the JSON response's data
 * array. The fragment registers with EventBus in its constructor and unregisters in onDestroy. The
 * views are injected in onCreateView, and the response callback draws into them.
 */
package com.hw.juece.activitys.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.formatter.XAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.hw.juece.Constants;
import com.hw.juece.R;
import com.hw.juece.event.RefreshChartEvent;
import com.hw.juece.utils.UtileTools;
import com.hw.juece.widget.MyMarkerView;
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

/**
 * Charts one result set twice: each data row gives one line point and one bar at the same x index.
 */
public class MarketQushiFragment extends Fragment {
    /**
     * Bundle keys that newInstance uses to store its two arguments and onCreate uses to read them
     * back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Filled by ViewUtils.inject in onCreateView, so these fields are null before the view is
     * created.
     */
    @ViewInject(R.id.line_chart)
    private LineChart lineChart;
    @ViewInject(R.id.bar_chart)
    private BarChart barChart;
    private String mParam1;
    private String mParam2;
    /**
     * Holds the tag string of the checked radio button, or the group type from the last event. It
     * is sent as group_type and also picks how both x-axis formatters trim their labels.
     */
    private String groupType;
    /**
     * Together with the following string fields, this is set only in onEventMainThread and then
     * sent as a request parameter in getData.
     */
    private String to_date;
    private OnFragmentInteractionListener mListener;
    private String time1;
    private String time2;
    private String houseId;
    private String houseTypeId;
    @ViewInject(R.id.group_type)
    private RadioGroup group_type;
    private String compare_type;
    /**
     * When non-empty, getData colours both datasets with the competitor colour instead of the
     * marketing colour.
     */
    private String from;
    /**
     * Registering here means the instance can receive events as soon as it is constructed, before
     * any view exists.
     */
    public MarketQushiFragment() {
        EventBus.getDefault().register(this);
    }
    /**
     * Stores both strings in the arguments Bundle, so onCreate can read them again when the
     * fragment is recreated.
     */
    public static MarketQushiFragment newInstance(String param1, String param2) {
        MarketQushiFragment fragment = new MarketQushiFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null when the fragment was made with the bare constructor instead of
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_market_qushi, container, false);
        // Must run before any chart call below, because the chart and radio group fields are null
        // until injected.
        ViewUtils.inject(this, view);
        lineChart.setDescription("");// 数据描述
        // 设置背景颜色
        lineChart.setBackgroundColor(Color.WHITE);
        lineChart.getAxisLeft().setSpaceTop(20f);
        lineChart.setDrawGridBackground(false);
        // Adds extra space on the left, top, right and bottom, so edge labels and point values are
        // not clipped.
        lineChart.setExtraOffsets(30,30,30,10);
        lineChart.setNoDataTextDescription("还没有数据,试试换个时间吧");
        XAxis xAxis = lineChart.getXAxis();
        // A skip of zero draws every x label instead of letting the chart drop labels to avoid
        // overlap.
        xAxis.setLabelsToSkip(0);
        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextSize(8f);
        // For type "2", a ten-character label keeps the five characters from index 5, so the shape
        // yyyy-MM-dd becomes MM-dd. For type "5", a ten-character label becomes its first seven
        // characters plus "...".
        xAxis.setValueFormatter(new XAxisValueFormatter() {
            @Override
            public String getXValue(String original, int index, ViewPortHandler viewPortHandler) {
                LogUtils.d(original);
                LogUtils.d(groupType);
                // groupType is null until a radio button is checked or a RefreshChartEvent
                // arrives, so calling equals on it before then throws. Empty labels are the
                // padding entries and are returned unchanged.
                if(original.length()!=0&&groupType.equals("2")){
                    //截取日期中的月日
                    original = original.substring(5,original.length());
                }else if(original.length()>7&&groupType.equals("5")){
                    // For type "5" a label longer than seven characters is cut to seven plus
                    // "..."; a shorter one is shown whole.
                    original = original.substring(0,7)+"...";
                }
                return original;
            }
        });
        // Both y axes are hidden, so the values drawn above the points are the only readout of the
        // magnitudes.
        lineChart.getAxisLeft().setEnabled(false);
        lineChart.getAxisRight().setEnabled(false);
        // Dragging and double-tap zoom are both off, so every label stays in view at once.
        lineChart.setDragEnabled(false);
        lineChart.setDoubleTapToZoomEnabled(false);
        //自定义一个标记
        MyMarkerView mv = new MyMarkerView(getActivity(), R.layout.custom_marker_view);
        // The marker view is shown when the user taps a point and that point is highlighted.
        lineChart.setMarkerView(mv);
        barChart.setDescription("");
        barChart.setNoDataTextDescription("还没有数据,试试换个时间吧");
        barChart.setExtraOffsets(10,0,10,10);
        barChart.getAxisRight().setEnabled(false);
        barChart.getAxisLeft().setEnabled(false);
        barChart.setDrawGridBackground(false);
        barChart.getXAxis().setDrawGridLines(false);
        barChart.getXAxis().setTextSize(8f);
        // Uses the same trimming rules as the line chart formatter, so the bar and line labels
        // match.
        barChart.getXAxis().setValueFormatter(new XAxisValueFormatter() {
            @Override
            public String getXValue(String original, int index, ViewPortHandler viewPortHandler) {
                if(original.length()!=0&&groupType.equals("2")){
                    //截取日期中的月日
                    original = original.substring(5,original.length());
                }else if(original.length()>7&&groupType.equals("5")){
                    original = original.substring(0,7)+"...";
                }
                return original;
            }
        });
        XAxis xAxis1 = barChart.getXAxis();
        xAxis1.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis1.setLabelsToSkip(0);
        // Checking tag "1" here runs before the listener is attached, so it does not set
        // groupType or trigger a request.
        RadioButton btn = (RadioButton) group_type.findViewWithTag("1");
        btn.setChecked(true);
        // Each later check change replaces groupType with the tag of the new button and starts a
        // new request with the other fields unchanged.
        group_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                groupType = (String) group.findViewById(checkedId).getTag();
                getData();
            }
        });
        return view;
    }
    /**
     * Forwards the Uri only when a listener is set; otherwise the call does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
    /**
     * EventBus calls methods with this name on the main thread. Every query field is overwritten
     * from the event, including with nulls, before the fetch.
     */
    public void onEventMainThread(RefreshChartEvent event){
        to_date = event.getToDate();
        time1 = event.getTime1();
        time2 = event.getTime2();
        houseId = event.getHouseId();
        houseTypeId = event.getHouseTypeId();
        groupType = event.getGroupType();
        compare_type = event.getCompareType();
        from = event.getFrom();
        getData();
    }
    /**
     * A new HttpUtils is made on each call. The request sends the current field values, and the
     * callback replaces both charts' contents.
     */
    private void getData() {
        HttpUtils httpUtils = new HttpUtils();

        RequestParams params = new RequestParams();
        // The ak value is the md5 of the constant key, computed again for each request.
        params.addBodyParameter("ak",UtileTools.md5(Constants.KEY));
        params.addBodyParameter("time1",time1);
        params.addBodyParameter("time2",time2);
        params.addBodyParameter("to_date",to_date);
        params.addBodyParameter("house_id",houseId);
        params.addBodyParameter("compare_type","0");
        params.addBodyParameter("house_type_id",houseTypeId);
        // Null fields such as time1 or groupType before the first event are passed to the request
        // as they are.
        params.addBodyParameter("group_type",groupType);
        httpUtils.send(HttpRequest.HttpMethod.POST, Constants.BASE_URL+ "competing_house_info_proportion/", params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                LogUtils.d((String) responseInfo.result);
                // nextValue must yield a JSONObject. If it yields anything else, the cast throws,
                // the catch only prints it, and the old charts stay drawn.
                JSONTokener tokener = new JSONTokener((String) responseInfo.result);
                try {
                    JSONObject result = (JSONObject) tokener.nextValue();
                    // The getString and getJSONArray calls throw if result, msg or data is
                    // missing. That happens before the clear, so a malformed reply leaves the
                    // previous charts in place.
                    String status = result.getString("result");
                    String msg = result.getString("msg");
                    JSONArray data = result.getJSONArray("data");
                    // The previous charts are dropped first. On any result other than success, msg
                    // is read but nothing is shown, and the charts show their no-data text.
                    lineChart.clear();
                    barChart.clear();
                    if(status.equals(Constants.RESULT_SUCCESS)){
                        //                                      获取数据 1.显示曲线 2.显示成交量
                        ArrayList<String> xVals = new ArrayList<String>();
                        // y轴的数据
                        ArrayList<Entry> yVals = new ArrayList<Entry>();
                        //y轴的数据 会出现柱状图
                        ArrayList<BarEntry> baryVals = new ArrayList<BarEntry>();
                        // Empty labels at both ends pad the axis, and the entries use index i+1 so
                        // points never touch an edge. For example, three rows give five labels
                        // ("", d0, d1, d2, "") and entries at x indices 1 to 3.
                        xVals.add("");
                            for (int i = 0;i<data.length();i++){
                                JSONObject tem = data.getJSONObject(i);
                                xVals.add(tem.getString("date"));
                                // y轴的数据
                                yVals.add(new Entry(tem.getInt("avg_price"), i+1,tem));
                                // The bar uses the same index i+1 as the line point, so each bar
                                // sits under its price point.
                                baryVals.add(new BarEntry(tem.getInt("nums"),i+1));
                            }
                        xVals.add("");
                            // create a dataset and give it a type
                            LineDataSet set1 = new LineDataSet(yVals, "");
                            // The line, its circles and its fill all take one colour, chosen by
                            // whether from is set.
                            if(!TextUtils.isEmpty(from)){//竞品
                                set1.setColor(getResources().getColor(R.color.competitor_title_bg));
                                set1.setCircleColor(getResources().getColor(R.color.competitor_title_bg));
                                set1.setFillColor(getResources().getColor(R.color.competitor_title_bg));
                            }else{
                                set1.setColor(getResources().getColor(R.color.marketing_title_bg));
                                set1.setCircleColor(getResources().getColor(R.color.marketing_title_bg));
                                set1.setFillColor(getResources().getColor(R.color.marketing_title_bg));
                            }
                            set1.setLineWidth(1f); // 线宽
                            set1.setCircleSize(3f);// 显示的圆形大小

                            set1.setDrawFilled(true);
                            set1.setDrawCircleHole(false);
                            set1.setValueTextSize(9f);// 设置显示值的文字大小
                            // The alpha is on the 0 to 255 scale, so 85 gives a fill about one
                            // third opaque.
                            set1.setFillAlpha(85);// 填充区域的透明成都
                            ArrayList<ILineDataSet> dataSetList = new ArrayList<>();
                            dataSetList.add(set1);

                            // The same xVals list later backs the bar data too, so both charts
                            // show identical label slots.
                            LineData lineData = new LineData(xVals, dataSetList);

                            lineChart.setData(lineData);

                            // Casting to int drops the fraction, so 1234.7 is drawn as "1234".
                            lineChart.getData().setValueFormatter(new ValueFormatter() {
                                @Override
                                public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                                    return ((int)value)+"";
                                }
                            });
                            lineChart.invalidate();

                            Legend leg = lineChart.getLegend(); // 设置比例图标示，就是那个一组y的value的
                            leg.setEnabled(false);
                        // The bar dataset is coloured by the same from rule as the line dataset.
                        BarDataSet set2 = new BarDataSet(baryVals,"");
                        if(!TextUtils.isEmpty(from)){//竞品
                            set2.setColor(getResources().getColor(R.color.competitor_title_bg));
                        }else{
                            set2.setColor(getResources().getColor(R.color.marketing_title_bg));
                        }

                        // create a data object with the datasets
                        ArrayList<IBarDataSet> dataSetList2 = new ArrayList<>();
                        dataSetList2.add(set2);
                        BarData data2 = new BarData(xVals, dataSetList2);

                        barChart.setData(data2);
                        barChart.getData().setValueFormatter(new ValueFormatter() {
                            @Override
                            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                                // The int value is followed by a unit character, so 12.0 is drawn
                                // as "12" plus that suffix.
                                return ((int)value)+"套";
                            }
                        });
                            barChart.invalidate();


                            Legend leg2 = barChart.getLegend(); // 设置比例图标示，就是那个一组y的value的
                            leg2.setEnabled(false);



                    }
                } catch (Exception e) {
                    // Any JSON error after the clear leaves both charts empty, and it is only
                    // printed.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.d(e.toString());
                LogUtils.d(s);
                // The fragment may have been detached while the request was in flight. The alert
                // needs an Activity, so without one it is skipped.
                if (getActivity() == null) return;
                // Shows the failure message in an alert-styled Crouton on the activity.
                Crouton.makeText(getActivity(), "加载失败: " + s, Style.ALERT).show();
            }
        });
    }
    @Override
    public void onDestroy() {
        // Unregistering here stops EventBus from holding this fragment and calling it after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
    /**
     * A host activity can implement this to receive the Uri passed to onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

}
