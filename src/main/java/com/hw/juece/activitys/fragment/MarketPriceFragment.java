/*
 * Shows a pie chart of proportions fetched from the server, for a period the user chooses with a
 * radio group or a custom start and end date. Filter values arrive as fields: to_date from the
 * radio group, time1 and time2 from the date buttons, and house ids from RefreshChartEvent.
 * getData reads these fields, posts them, and rebuilds the chart from the JSON reply. The views
 * are set only when onCreateView runs, and every listener and the reply handler use them. The date
 * popup is shared, and targetBtn decides which button receives the picked date.
 */
package com.hw.juece.activitys.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 市场价格
 */
public class MarketPriceFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;

    @ViewInject(R.id.pie_chart)
    private PieChart pieChart;

    @ViewInject(R.id.month_group)
    private RadioGroup monthGroup;
    /**
     * Period code sent as to_date, one of "1" to "4" as set by the radio group; "4" means the
     * custom range picked with the date buttons.
     */
    private String to_date = "1";
    private String compare_type = "3";
    private String type = "0";

    /**
     * One popup serves both date buttons; targetBtn is set just before it is shown so onTimeSelect
     * knows which button to update.
     */
    TimePopupWindow pwTime;
    private Button targetBtn;
    @ViewInject(R.id.start_time_btn)
    private Button startTimeBtn;
    @ViewInject(R.id.end_time_btn)
    private Button endTimeBtn;

    @ViewInject(R.id.search_btn)
    private Button searchBtn;

    @ViewInject(R.id.time_picker)
    private View timePicker;

    /**
     * time1 and time2 hold whichever value was written last, either the search button's read of
     * the date buttons or a RefreshChartEvent.
     */
    private String time1;
    private String time2;
    private String houseId;
    private String houseTypeId;
    private String groupType;

    /**
     * Registering here and unregistering in onDestroy means events are delivered from construction
     * onward, including before onCreateView has set the chart view.
     */
    public MarketPriceFragment() {
        EventBus.getDefault().register(this);
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MarketPriceFragment.
     */
    public static MarketPriceFragment newInstance(String param1, String param2) {
        // The two strings travel in the arguments Bundle and are read back into mParam1 and
        // mParam2 in onCreate.
        MarketPriceFragment fragment = new MarketPriceFragment();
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
        View view = inflater.inflate(R.layout.fragment_market_price, container, false);
        // Every @ViewInject field stays null until this injection, so it must run before any
        // listener below touches a view.
        ViewUtils.inject(this, view);
        monthGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A checked id matching no case leaves to_date unchanged, and the branch below
                // then reloads with the old code.
                switch (checkedId){
                    case R.id.current_month:
                        to_date = "1";
                        break;
                    case R.id.three_month:
                        to_date = "2";
                        break;
                    case R.id.six_month:
                        to_date = "3";
                        break;
                    case R.id.twl_month: {
                        to_date = "4";
                        break;
                    }
                }
                // "4" lets the user pick a custom range instead of loading immediately
                if(to_date.equals("4")) timePicker.setVisibility(View.VISIBLE);
                else {
                    // Choosing a preset period resets the button labels but not time1 and time2,
                    // so the last custom or event dates are still posted.
                    getData();
                    timePicker.setVisibility(View.GONE);
                    startTimeBtn.setText("选择开始时间");
                    endTimeBtn.setText("选择截止时间");
                }
            }
        });

        // Each opening passes a new Date, so the picker starts at today, not at the date picked
        // last time.
        pwTime = new TimePopupWindow(getContext(), TimePopupWindow.Type.YEAR_MONTH_DAY);
        pwTime.setTime(new Date());
        pwTime.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                targetBtn.setText(getTime(date));
            }
        });

        startTimeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // targetBtn records which button opened the shared popup, so onTimeSelect writes the
                // date back to that button. Both popups are anchored to startTimeBtn; only the
                // bottom gravity matters for placement.
                targetBtn = startTimeBtn;
                pwTime.showAtLocation(startTimeBtn, Gravity.BOTTOM, 0, 0, new Date());
            }
        });
        endTimeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                targetBtn = endTimeBtn;
                pwTime.showAtLocation(startTimeBtn, Gravity.BOTTOM, 0, 0, new Date());
            }
        });

        // An empty description hides the chart's description text; percent mode draws each slice
        // as its share of the sum of all values.
        pieChart.setDescription("");
        pieChart.setUsePercentValues(true);

        pieChart.setNoDataTextDescription("还没有数据,试试换个时间吧");

        Legend l = pieChart.getLegend();
        l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART_CENTER);

        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dates are read from the button labels, which onTimeSelect fills in
                // yyyy-MM-dd form.
                time1 = startTimeBtn.getText().toString();
                time2 = endTimeBtn.getText().toString();
                // buttons still showing the "选择..." hint mean no date was picked
                if(time1.startsWith("选择")){
                    DialogTool.createMessageDialog(getContext(), "错误", "请选择正确的开始时间", "我知道了", null, DialogInterface.BUTTON_POSITIVE).show();
                }else if(time2.startsWith("选择")){
                    DialogTool.createMessageDialog(getContext(), "错误", "请选择正确的截止时间", "我知道了", null, DialogInterface.BUTTON_POSITIVE).show();
                }else {
                    getData();
                    // INVISIBLE keeps the picker's layout space, unlike the GONE used when a
                    // preset period is chosen.
                    timePicker.setVisibility(View.INVISIBLE);
                }
            }
        });

        return view;
    }

    /**
     * Forwards only when a listener is set; onDetach clears it.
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
     * EventBus calls methods named onEventMainThread on the main thread, so getData and the chart
     * updates it triggers run there.
     */
    public void onEventMainThread(RefreshChartEvent event){
        time1 = event.getTime1();
        time2 = event.getTime2();
        houseId = event.getHouseId();
        houseTypeId = event.getHouseTypeId();
        groupType = event.getGroupType();
        compare_type = event.getCompareType();
        getData();
    }



    private void getData(){
        // Each call makes its own client and request, and each reply rebuilds the chart on its
        // own, so the reply that arrives last decides what is shown.
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        // The ak parameter is the MD5 digest of Constants.KEY and is sent with every request.
        params.addBodyParameter("ak", UtileTools.md5(Constants.KEY));
        params.addBodyParameter("time1", time1);
        params.addBodyParameter("time2", time2);
        params.addBodyParameter("to_date", to_date);
        params.addBodyParameter("house_id", houseId);
        // The request always sends "3" for compare_type and an empty group_type, so the
        // compare_type and groupType fields set by RefreshChartEvent don't reach the server from
        // here.
        params.addBodyParameter("compare_type", "3");
        params.addBodyParameter("house_type_id", houseTypeId);
        params.addBodyParameter("group_type", "");
        httpUtils.send(HttpRequest.HttpMethod.POST, Constants.BASE_URL + "competing_house_info_proportion/", params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                LogUtils.d((String) responseInfo.result);
                JSONTokener jsonTokener = new JSONTokener((String)responseInfo.result);
                try{
                    // getString and getJSONArray throw when a key is missing, so a reply without
                    // result, msg or data reaches the catch before clear() and leaves the old
                    // chart showing.
                    JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                    String result = jsonObject.getString("result");
                    jsonObject.getString("msg");
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    // The previous data is dropped first, so a failed result or an empty data
                    // array shows the chart's no-data text.
                    pieChart.clear();
                    // Both a non-success result and an empty data array skip the rebuild, so only
                    // the cleared chart remains.
                    if(result.equals(Constants.RESULT_SUCCESS) && jsonArray.length() > 0){
                        List<String> xDatas = new ArrayList<String>();
                        ArrayList<Entry> yDatas = new ArrayList<Entry>();
                        for(int i = 0; i < jsonArray.length(); i++){
                            JSONObject tem = jsonArray.getJSONObject(i);

                            String xData = tem.getString("hot_price_name");
                            // rank every entry except the catch-all "其他"
                            if (!xData.equals("其他")) xData = "NO" + (i + 1) + ":"+xData;
                            // Labels use the array position, so the entry at index 2 becomes
                            // "NO3:" followed by its name.
                            xDatas.add(xData);
                            // Each slice's value is the integer under "bl", and its x index i ties
                            // it to the label at the same position in xDatas.
                            yDatas.add(new Entry(tem.getInt("bl"), i));
                        }

                        // The four colours are used in slice order; a fifth slice starts again at
                        // the first colour, since the data set cycles through its colour list.
                        ArrayList<Integer> colors = new ArrayList<Integer>();
                        colors.add(Color.rgb(153, 204, 233));
                        colors.add(Color.rgb(137, 221, 231));
                        colors.add(Color.rgb(155, 226, 208));
                        colors.add(Color.rgb(191, 191, 191));

                        PieDataSet dataSet = new PieDataSet(yDatas, "");
                        dataSet.setSliceSpace(2f);
                        dataSet.setSelectionShift(5f);
                        dataSet.setColors(colors);

                        PieData data = new PieData(xDatas, dataSet);
                        // With percent values on, the formatter prints shares with a percent sign;
                        // values 1, 1 and 2 are shown as 25%, 25% and 50%.
                        data.setValueFormatter(new PercentFormatter());
                        data.setValueTextSize(11f);
                        data.setValueTextColor(Color.WHITE);
                        pieChart.setData(data);
                        pieChart.setUsePercentValues(true);
                        pieChart.setDrawSliceText(false);

                        // invalidate() redraws with the new data; the legend settings after it are
                        // set on the same legend object the chart draws.
                        pieChart.invalidate();
                        pieChart.getLegend().setEnabled(true);
                        pieChart.getLegend().setForm(Legend.LegendForm.CIRCLE);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }


            }

            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.d(e.toString());
                LogUtils.d(s);
                // The failure may arrive after the fragment is detached, when getActivity()
                // returns null and nothing is shown.
                if (getActivity() == null) return;
                // The server's message s is appended to the failure text so the alert shows why
                // loading stopped.
                Crouton.makeText(getActivity(), "加载失败: " + s, Style.ALERT).show();
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * A new formatter on each call means no SimpleDateFormat instance is shared between callers;
     * the output is a four-digit year, two-digit month and two-digit day joined by hyphens.
     */
    public static String getTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy() stops events from reaching a destroyed fragment;
        // it pairs with the register call in the constructor.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Callback for passing interaction events from this fragment to its host.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
