/*
 * Fetches percentage shares keyed by each row's area_name from the competing_house_info_proportion
 * endpoint and draws them as a pie chart. The month radio group either fetches at once for a
 * preset period or reveals a picker in which two buttons share one date popup. The search button
 * then checks both picked dates before fetching. RefreshChartEvent posts from EventBus replace the
 * house and time filters and fetch again. Every fetch goes through getData, whose callback clears
 * the chart and rebuilds it from the reply's data array.
 */
package com.hw.juece.activitys.fragment;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;

import com.bigkoo.pickerview.TimePopupWindow;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.hw.juece.Constants;
import com.hw.juece.R;
import com.hw.juece.event.RefreshChartEvent;
import com.hw.juece.utils.DialogTool;
import com.hw.juece.utils.UtileTools;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MarketFangxingFragment extends Fragment {
    /**
     * Bundle keys that newInstance writes and onCreate reads back, so both places must use the
     * same constants.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Cleared in onDetach; onButtonPressed forwards only while it is non-null.
     */
    private OnFragmentInteractionListener mListener;

    @ViewInject(R.id.month_group)
    private RadioGroup monthGroup;
    @ViewInject(R.id.start_time_btn)
    private Button startTimeBtn;
    /**
     * Built once in onCreateView and reused by both time buttons, so only one date choice can be
     * pending at a time.
     */
    TimePopupWindow pwTime;
    @ViewInject(R.id.end_time_btn)
    private Button endTimeBtn;
    /**
     * Period code sent as to_date: "1" current month, "2" three months, "3" six months, "4" a
     * custom range taken from the picker buttons. It starts at "1", the current-month code.
     */
    private String to_date = "1";
    private String compare_type = "1";
    private String type = "0";
    @ViewInject(R.id.pie_chart)
    private PieChart pieChart;
    /**
     * Filled from the button texts by the search button or from an event. A preset choice does not
     * clear them, so later preset fetches still send whatever they last held.
     */
    private String time1;
    private String time2;
    private String houseId;
    private String houseTypeId;
    private String groupType;

    /**
     * Registration happens here rather than in a lifecycle callback, so an instance receives
     * RefreshChartEvent as soon as it is constructed; onDestroy undoes it.
     */
    public MarketFangxingFragment() {
        EventBus.getDefault().register(this);
    }

    /**
     * The arguments Bundle is what onCreate reads, so values passed here reach mParam1 and mParam2
     * only after onCreate runs.
     */
    public static MarketFangxingFragment newInstance(String param1, String param2) {
        MarketFangxingFragment fragment = new MarketFangxingFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is constructed directly instead of through
        // newInstance; both fields then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_market_fangxing, container, false);
        // Fills every @ViewInject field from the inflated view, including searchBtn and timePicker
        // declared further down. It must run before any listener below touches those fields.
        ViewUtils.inject(this, view);
        monthGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An id outside these four cases leaves to_date at its previous value.
                switch (checkedId) {
                    case R.id.current_month:
                        to_date = "1";
                        break;
                    case R.id.three_month:
                        to_date = "2";
                        break;
                    case R.id.six_month:
                        to_date = "3";
                        break;
                    case R.id.twl_month:
                        to_date = "4";
                        break;
                }

                // A custom range only reveals the picker and waits for the search button. Any
                // preset fetches at once and resets both buttons to their prompt text, so a later
                // custom search fails validation until new dates are picked.
                if (to_date.equals("4")) {
                    timePicker.setVisibility(View.VISIBLE);
                } else {
                    getData();
                    timePicker.setVisibility(View.GONE);
                    startTimeBtn.setText("选择开始时间");
                    endTimeBtn.setText("选择截止时间");
                }
            }
        });

        //时间选择器
        pwTime = new TimePopupWindow(getContext(), TimePopupWindow.Type.YEAR_MONTH_DAY);
        // The popup is shared by both time buttons. targetBtn records which button opened it, so the
        // selected date goes back to that button.
        pwTime.setTime(new Date());
        pwTime.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {

            @Override
            public void onTimeSelect(Date date) {
                // targetBtn is only set in the button click handlers. That guarantees it is non-null
                // here, because the popup opens only from those clicks.
                targetBtn.setText(getTime(date));
            }
        });
        startTimeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                targetBtn = startTimeBtn;
                // The popup opens preset to the current date each time, not to the date the button
                // currently shows.
                pwTime.showAtLocation(startTimeBtn, Gravity.BOTTOM, 0, 0, new Date());
            }
        });
        endTimeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                targetBtn = endTimeBtn;
                pwTime.showAtLocation(startTimeBtn, Gravity.BOTTOM, 0, 0, new Date());
            }
        });
        // An empty description hides the chart's default label. The no-data text appears whenever
        // the chart is cleared and not refilled.
        pieChart.setDescription("");
        pieChart.setNoDataTextDescription("还没有数据,试试换个时间吧");
        Legend legend = pieChart.getLegend();
        legend.setPosition(Legend.LegendPosition.RIGHT_OF_CHART_CENTER);
        searchBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A button still shows its prompt, which begins with "选择", until a date is picked.
                // getTime output begins with the year's digits, so the prefix test separates the
                // two.
                time1 = startTimeBtn.getText().toString();
                time2 = endTimeBtn.getText().toString();
                if (time1.startsWith("选择")) {
                    DialogTool.createMessageDialog(getContext(), "错误", "请选择正确的开始时间", "我知道了", null, -1).show();
                } else if (time2.startsWith("选择")) {
                    DialogTool.createMessageDialog(getContext(), "错误", "请选择正确的截止时间", "我知道了", null, -1).show();
                } else {
                    // The picker is hidden only after a request has been sent with both dates;
                    // either failed check keeps it open and sends nothing.
                    getData();
                    timePicker.setVisibility(View.INVISIBLE);
                }
            }
        });
        return view;
    }

    /**
     * Forwards the uri to the listener when one is set, and otherwise does nothing.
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

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    private Button targetBtn;
    @ViewInject(R.id.search_btn)
    private Button searchBtn;
    @ViewInject(R.id.time_picker)
    private View timePicker;

    /**
     * Called by EventBus on the main thread, which makes it safe to touch views. The event
     * replaces the house and time filters and then refetches. groupType and compare_type are
     * stored but never sent.
     */
    public void onEventMainThread(RefreshChartEvent event) {
        time1 = event.getTime1();
        time2 = event.getTime2();
        houseId = event.getHouseId();
        houseTypeId = event.getHouseTypeId();
        groupType = event.getGroupType();
        compare_type = event.getCompareType();
        getData();
    }

    /**
     * Builds the POST body: "ak" is the MD5 digest of Constants.KEY computed by UtileTools.md5,
     * followed by the stored time range, to_date, house and house type. compare_type is always the
     * literal "1" and group_type is always empty. A fresh HttpUtils is created for each call.
     */
    private void getData() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("ak", UtileTools.md5(Constants.KEY));
        params.addBodyParameter("time1", time1);
        params.addBodyParameter("time2", time2);
        params.addBodyParameter("to_date", to_date);
        params.addBodyParameter("house_id", houseId);
        params.addBodyParameter("compare_type", "1");
        params.addBodyParameter("house_type_id", houseTypeId);
        params.addBodyParameter("group_type", "");
        httpUtils.send(HttpRequest.HttpMethod.POST, Constants.BASE_URL + "competing_house_info_proportion/", params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                // The callback is typed Object, but the result is cast to String because it is the
                // raw body text that the JSON parse below needs.
                LogUtils.d((String) responseInfo.result);
                JSONTokener tokener = new JSONTokener((String) responseInfo.result);
                try {
                    // A reply whose top level is not a JSON object fails this cast. If "result",
                    // "msg" or "data" is missing, the getters below throw. Both cases skip
                    // pieChart.clear, so the previous chart stays on screen.
                    JSONObject result = (JSONObject) tokener.nextValue();
                    String status = result.getString("result");
                    String msg = result.getString("msg");
                    JSONArray data = result.getJSONArray("data");
                    // The previous period's chart is dropped first, so a non-success status or an
                    // empty data array shows the no-data text. Parse errors are caught and only
                    // printed.
                    pieChart.clear();
                    if (status.equals(Constants.RESULT_SUCCESS)) {
                        if (data.length() > 0) {
                            final ArrayList<String> xVals = new ArrayList<>();
                            final ArrayList<Entry> yVals = new ArrayList<>();
                            // Reply order is kept: row i becomes legend label i and chart entry i.
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject tem = data.getJSONObject(i);
                                String typeName = tem.getString("area_name");
                                // Every row except the one named "其他" gets a rank prefix from its
                                // position. For example, the first row named A becomes "NO1:A",
                                // and a "其他" row in any position keeps its plain name.
                                if (!typeName.equals("其他")) {
                                    typeName = "NO" + (i + 1) + ":" + typeName;
                                }
                                xVals.add(typeName);
                                // Entry takes the value and the x-index that links it to xVals.
                                // getInt truncates a fractional bl, so 35.6 is drawn as 35.
                                yVals.add(new Entry(tem.getInt("bl"), i));
                            }
                            // Four colors for all slices. The chart picks them by slice index in
                            // turn, so a fifth slice reuses the first color.
                            ArrayList<Integer> colors = new ArrayList<>();

                            colors.add(Color.rgb(153, 204, 233));
                            colors.add(Color.rgb(137, 221, 231));
                            colors.add(Color.rgb(155, 226, 208));
                            colors.add(Color.rgb(191, 191, 191));

                            // create pie data set
                            PieDataSet dataSet = new PieDataSet(yVals, "");
                            dataSet.setSliceSpace(2f);
                            dataSet.setSelectionShift(5f);
                            dataSet.setColors(colors);

                            // instantiate pie data object now
                            PieData pieData = new PieData(xVals, dataSet);
                            // PercentFormatter appends " %" to each value with one decimal.
                            // Percent mode is not turned on here, so the raw bl 35 shows as "35.0
                            // %".
                            pieData.setValueFormatter(new PercentFormatter());
                            pieData.setValueTextSize(11f);
                            pieData.setValueTextColor(Color.WHITE);
                            pieChart.setData(pieData);
                            // Slice name labels are hidden, which leaves the legend as the only
                            // place the "NO1:" style names appear.
                            pieChart.setDrawSliceText(false);

                            // Requests a redraw with the new data. The legend is then enabled with
                            // circle markers for each label.
                            pieChart.invalidate();
                            pieChart.getLegend().setEnabled(true);
                            pieChart.getLegend().setForm(Legend.LegendForm.CIRCLE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Both the exception and the server's message are logged before any UI work.
                LogUtils.d(e.toString());
                LogUtils.d(s);
                // A reply that arrives after the fragment has detached has no activity to show in.
                if (getActivity() == null) return;
                Crouton.makeText(getActivity(), "加载失败: " + s, Style.ALERT).show();
            }
        });
    }

    /**
     * Static, and creates a new SimpleDateFormat on each call. The output is year-month-day joined
     * by hyphens, which is the form sent as time1 and time2.
     */
    public static String getTime(Date date) {//可根据需要自行截取数据显示
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    @Override
    public void onDestroy() {
        // Unregisters before the fragment is torn down, balancing the registration made in the
        // constructor.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
