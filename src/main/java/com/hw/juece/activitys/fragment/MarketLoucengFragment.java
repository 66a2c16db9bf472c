/*
 * Fetches percentage shares keyed by each row's floor_name from the
 * competing_house_info_proportion endpoint, with compare_type fixed to "2", and draws them as a
 * pie chart. The month radio group either fetches at once for a preset period or reveals a picker
 * whose start and end buttons share one date popup. The search button checks both dates before
 * fetching. EventBus delivers RefreshChartEvent to replace the filters and fetch again. Every
 * fetch funnels through getData, whose callback clears the chart and rebuilds it from the reply.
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

public class MarketLoucengFragment extends Fragment {
    /**
     * Keys shared by newInstance when writing the arguments and by onCreate when reading them.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Set to null in onDetach; onButtonPressed calls it only when non-null.
     */
    private OnFragmentInteractionListener mListener;
    @ViewInject(R.id.pie_chart)
    private PieChart pieChart;
    @ViewInject(R.id.end_time_btn)
    private Button endTimeBtn;
    /**
     * Period code for the request: "1" current month, "2" three months, "3" six months, "4" custom
     * range from the picker. It starts at "1".
     */
    private String to_date = "1";
    private String compare_type = "2";
    private String type = "0";
    @ViewInject(R.id.month_group)
    private RadioGroup monthGroup;
    @ViewInject(R.id.start_time_btn)
    private Button startTimeBtn;
    /**
     * One popup created in onCreateView and shared by both time buttons; targetBtn decides which
     * button receives the chosen date.
     */
    TimePopupWindow pwTime;
    private String houseId;
    private String houseTypeId;
    private String groupType;
    /**
     * Written by the search button from the button texts or by an event. Choosing a preset does
     * not reset them, so preset fetches send the last stored values.
     */
    private String time1;
    private String time2;
    private Button targetBtn;
    @ViewInject(R.id.search_btn)
    private Button searchBtn;
    @ViewInject(R.id.time_picker)
    private View timePicker;

    /**
     * The subscriber is registered as soon as an instance is constructed, so events can arrive
     * before onCreateView. onDestroy unregisters it.
     */
    public MarketLoucengFragment() {
        EventBus.getDefault().register(this);
    }

    /**
     * Values travel through the arguments Bundle and are copied into mParam1 and mParam2 in
     * onCreate.
     */
    public static MarketLoucengFragment newInstance(String param1, String param2) {
        MarketLoucengFragment fragment = new MarketLoucengFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No arguments exist when the no-argument constructor is used directly, and the two fields
        // then remain null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_market_louceng, container, false);
        // Binds all @ViewInject fields, including searchBtn and timePicker, from this view. Every
        // listener setup below depends on this having run first.
        ViewUtils.inject(this,view);
        monthGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any other checked id keeps the previous to_date.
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

                // A custom range shows the picker and defers fetching to the search button. A
                // preset fetches immediately and restores the prompt texts, so both dates must be
                // picked again before a custom search passes.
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
        pwTime.setTime(new Date());
        pwTime.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {

            @Override
            public void onTimeSelect(Date date) {
                // targetBtn is always set by whichever time button opened the popup, which guarantees
                // it is non-null here.
                targetBtn.setText(getTime(date));
            }
        });
        startTimeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                targetBtn = startTimeBtn;
                // The popup opens on today's date, whatever the button currently shows.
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
        // Clears the default description. The no-data text is shown whenever the chart has been
        // cleared without new data.
        pieChart.setDescription("");
        pieChart.setNoDataTextDescription("还没有数据,试试换个时间吧");
        Legend legend = pieChart.getLegend();
        legend.setPosition(Legend.LegendPosition.RIGHT_OF_CHART_CENTER);
        searchBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unpicked buttons still show prompt text starting with "选择", while a picked date
                // starts with digits from getTime, so the prefix test tells them apart.
                time1 = startTimeBtn.getText().toString();
                time2 = endTimeBtn.getText().toString();
                if (time1.startsWith("选择")) {
                    DialogTool.createMessageDialog(getContext(), "错误", "请选择正确的开始时间", "我知道了", null, -1).show();
                } else if (time2.startsWith("选择")) {
                    DialogTool.createMessageDialog(getContext(), "错误", "请选择正确的截止时间", "我知道了", null, -1).show();
                } else {
                    // Reached only when both dates are real; otherwise a dialog explains which one
                    // is missing and no request is sent.
                    getData();
                    timePicker.setVisibility(View.INVISIBLE);
                }
            }
        });
        return view;
    }

    /**
     * Runs on the main thread through EventBus. It replaces the filters and refetches. The stored
     * groupType and compare_type have no effect on the request.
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
     * POST body: "ak" carries UtileTools.md5 of Constants.KEY, followed by the time range,
     * to_date, house id and house type id. compare_type is the literal "2" and group_type is empty
     * on every call. Each call uses its own HttpUtils.
     */
    private void getData() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("ak", UtileTools.md5(Constants.KEY));
        params.addBodyParameter("time1", time1);
        params.addBodyParameter("time2", time2);
        params.addBodyParameter("to_date", to_date);
        params.addBodyParameter("house_id", houseId);
        params.addBodyParameter("compare_type", "2");
        params.addBodyParameter("house_type_id", houseTypeId);
        params.addBodyParameter("group_type", "");
        httpUtils.send(HttpRequest.HttpMethod.POST, Constants.BASE_URL + "competing_house_info_proportion/", params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                // The result is handled as the raw response text even though the callback is typed
                // Object.
                LogUtils.d((String) responseInfo.result);
                JSONTokener tokener = new JSONTokener((String) responseInfo.result);
                try {
                    // A non-object top level fails this cast, and a missing "result", "msg" or
                    // "data" key makes a getter throw. Either way the exception skips
                    // pieChart.clear and the old chart remains.
                    JSONObject result = (JSONObject) tokener.nextValue();
                    String status = result.getString("result");
                    String msg = result.getString("msg");
                    JSONArray data = result.getJSONArray("data");
                    // The previous period's chart is dropped first, so a failure status or empty
                    // data shows the no-data text. Any parse exception is printed and otherwise
                    // ignored.
                    pieChart.clear();
                    if (status.equals(Constants.RESULT_SUCCESS)) {
                        if (data.length()>0){
                            final ArrayList<String> xVals = new ArrayList<>();
                            final ArrayList<Entry> yVals = new ArrayList<>();
                            // Rows keep the reply's order, so index i ties legend label i to entry
                            // i.
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject tem = data.getJSONObject(i);
                                String typeName = tem.getString("floor_name");
                                // Every row except the one named "其他" gets its 1-based position
                                // prefixed. For example, the second row named B becomes "NO2:B".
                                if (!typeName.equals("其他")) {
                                    typeName = "NO" + (i + 1) + ":" + typeName;
                                }
                                xVals.add(typeName);
                                // The value comes from bl, truncated by getInt (35.6 becomes 35),
                                // and the x-index is the row position.
                                yVals.add(new Entry(tem.getInt("bl"), i));
                            }
                            // Four colors assigned by slice index in turn; a fifth slice wraps
                            // back to the first.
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
                            // Each value is shown with one decimal and " %" appended. Percent mode
                            // is not enabled, so the raw bl 35 appears as "35.0 %".
                            pieData.setValueFormatter(new PercentFormatter());
                            pieData.setValueTextSize(11f);
                            pieData.setValueTextColor(Color.WHITE);
                            pieChart.setData(pieData);
                            // Names are not drawn on the slices and appear only in the legend.
                            pieChart.setDrawSliceText(false);

                            // Redraws with the new data, then enables the legend with circle
                            // markers.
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
                // The error and the server text are logged before the activity check.
                LogUtils.d(e.toString());
                LogUtils.d(s);
                // getActivity() returns null once the fragment is detached; nothing is shown then.
                if (getActivity() == null) return;
                Crouton.makeText(getActivity(), "加载失败: " + s, Style.ALERT).show();
            }
        });
    }

    /**
     * Hands the uri to mListener if one is present; otherwise the call has no effect.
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

    /**
     * Builds a new formatter per call and returns a hyphen-joined year-month-day string. That
     * string is stored in the buttons and later sent as time1 and time2.
     */
    public static String getTime(Date date) {//可根据需要自行截取数据显示
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    @Override
    public void onDestroy() {
        // Removes the EventBus subscription registered in the constructor before the superclass
        // teardown.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
