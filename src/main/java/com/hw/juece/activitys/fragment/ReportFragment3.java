/*
 * Shows a ranked list of per-user counts with a total, fetched by POST from the
 * report_group_byuser_info endpoint and filtered by a time range, a to_date code and a customer
 * level. A RefreshEvent on the default EventBus sets the times and to_date, and the radio group
 * sets the level; both paths end in getData, whose reply replaces listData and refreshes
 * MyListAdapter. Tapping a row reads the JSONObject stored as its tag and opens one of two detail
 * activities with the current filters. The fields time1, time2, to_date, customerLevel and title
 * are shared by the event handler, the listeners and the request, so each request and each tap
 * uses the values set last.
 */
package com.hw.juece.activitys.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.hw.juece.Constants;
import com.hw.juece.HuawuApplication;
import com.hw.juece.R;
import com.hw.juece.activitys.ReyuanDetail2Activity;
import com.hw.juece.activitys.ReyuanDetailActivity;
import com.hw.juece.event.RefreshEvent;
import com.hw.juece.gson.Customer;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ReportFragment3#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ReportFragment3 extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    @ViewInject(R.id.total_visitor_num)
    private TextView totalVistorNum;

    @ViewInject(R.id.title)
    private TextView titleView;

    @ViewInject(R.id.list_view)
    private ListView listView;

    @ViewInject(R.id.type_group)
    private RadioGroup typeGroup;

    /**
     * Created in onCreateView; the success callback in getData calls notifyDataSetChanged on it.
     */
    private MyListAdapter myListAdapter;

    /**
     * Holds order_result from the latest applied reply; it is null until the first successful
     * reply, so the adapter reports zero rows until then.
     */
    private JSONArray listData;

    /** Counts the requests sent, so that only the latest one's reply is applied. */
    private int requests;

    /**
     * Filters sent by getData and forwarded to the detail screens; time1 and time2 stay null until
     * a RefreshEvent arrives, while to_date and customerLevel get defaults in onCreateView.
     */
    private String time1
            ,
            time2,
            to_date,
            customerLevel;

    public ReportFragment3() {
        // Required empty public constructor
    }


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ReportFragment3.
     */
    public static ReportFragment3 newInstance(String param1, String param2) {
        // The parameters travel in a Bundle via setArguments so that onCreate can read them back
        // through getArguments.
        ReportFragment3 fragment = new ReportFragment3();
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
        // Paired with the unregister call in onDestroy, so RefreshEvents reach this fragment from
        // onCreate until onDestroy.
        EventBus.getDefault().register(this);
    }

    /**
     * EventBus calls this on the main thread for each posted RefreshEvent; it copies the time
     * range, maps the to_date code and reloads.
     */
    public void onEventMainThread(RefreshEvent event) {
        this.time1 = event.getTime1();
        this.time2 = event.getTime2();
        to_date = event.getToDate();

        // Each test reads the event's value, not the already remapped to_date, so one mapping
        // cannot feed another: "0" becomes "1" and stays "1", "1" becomes "3", "5" becomes "2",
        // and any other code, such as "2", passes through unchanged.
        if (event.getToDate().equals("0"))
            to_date = "1";
        if (event.getToDate().equals("5"))
            to_date = "2";
        if (event.getToDate().equals("1"))
            to_date = "3";
        getData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
       View view= inflater.inflate(R.layout.fragment_report_fragment3, container, false);

        // Binds the @ViewInject fields from the inflated view; every later use of totalVistorNum,
        // titleView, listView and typeGroup depends on this running first.
        ViewUtils.inject(this, view);

        // Defaults for the first load, set before getData because getData reads them to build the
        // request.
        to_date = "1";
        customerLevel = "0";
        getData();
        myListAdapter = new MyListAdapter(getActivity());
        listView.setAdapter(myListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's tag is the JSONObject set in getView; a row whose binding threw has no
                // tag and opens nothing.
                JSONObject jsonObject = (JSONObject) view.getTag();
                if (jsonObject == null) return;
                LogUtils.d(jsonObject.toString());

                // Level "0" (all visitors) opens the per-user detail with the row's count; any
                // other level opens the second detail screen with the title and the row's count as its
                // message.
                if (customerLevel.equals("0")) {
                    try {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), ReyuanDetailActivity.class);
                        intent.putExtra("time1", time1);
                        intent.putExtra("time2", time2);
                        intent.putExtra("customer_level", "0");
                        intent.putExtra("user_id", jsonObject.getString("user_id"));
                        intent.putExtra("user_name", jsonObject.getString("user_name"));
                        intent.putExtra("nums", jsonObject.getString("nums"));
                        intent.putExtra("to_date", to_date);
                        startActivity(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {

                    try {
                        LogUtils.d(jsonObject.toString());
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), ReyuanDetail2Activity.class);
                        intent.putExtra("time1", time1);
                        intent.putExtra("time2", time2);
                        intent.putExtra("customer_level", customerLevel);
                        intent.putExtra("to_date", to_date);
                        intent.putExtra("user_id", jsonObject.getString("user_id"));
                        intent.putExtra("user_name", jsonObject.getString("user_name"));
                        // The message joins the heading last chosen in the radio listener with the
                        // row's count, so a heading followed by "12" for a row whose nums is "12".
                        intent.putExtra("msg", title + jsonObject.getString("nums"));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // The starting selection is made before the listener is attached, so it does not fire
        // onCheckedChanged or send a second request beside the one above. Buttons are found by
        // String tags that equal customer_level values.
        typeGroup.check(typeGroup.findViewWithTag("0").getId());
        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked button's tag becomes the level sent to the server, so every button
                // in type_group needs a String tag.
                customerLevel = (String) group.findViewById(checkedId).getTag();
                // A tag other than "0" or "2" to "6" leaves title as it was, so the heading and
                // the detail message keep the previous level's text.
                if (customerLevel.equals("0"))
                    title = "总接待来访:";
                if (customerLevel.equals("6"))
                    title = "A+待来访:";
                if (customerLevel.equals("5"))
                    title = "A待来访:";
                if (customerLevel.equals("4"))
                    title = "B+接待来访:";
                if (customerLevel.equals("3"))
                    title = "B接待来访:";
                if (customerLevel.equals("2"))
                    title = "C+接待来访:";
                titleView.setText(title);
                // Reloads with the new level while keeping the current times and to_date.
                getData();
            }
        });

        return view;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Callback for interaction events from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Posts the current filters and replaces listData with the server's order_result. Each call
     * starts an independent request; only the latest one's response is applied, so an older
     * request's late reply cannot overwrite a newer one.
     */
    private void getData() {
        // Worked example: after three calls the counter is 3, so a late reply from the first or
        // second call, holding 1 or 2, is dropped by the check in onSuccess.
        final int request = ++requests;
        // The logged-in user's house name is sent as a filter; getHouseName is called
        // unconditionally, so a local user must be present.
        Customer customer = HuawuApplication.getInstance().getLocalUser();
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        // The ak field is the MD5 of Constants.KEY, computed again for each request.
        params.addBodyParameter("ak", UtileTools.md5(Constants.KEY));
        params.addBodyParameter("time1", time1);
        params.addBodyParameter("time2", time2);
        params.addBodyParameter("to_date", to_date);
        params.addBodyParameter("customer_level", customerLevel);
        params.addBodyParameter("house_name", customer.getHouseName());
        httpUtils.send(HttpRequest.HttpMethod.POST, Constants.SUPERVISIT_BASE_URL + "report_group_byuser_info/", params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                LogUtils.d((String) responseInfo.result);
                if (request != requests) return;
                JSONTokener jsonTokener = new JSONTokener((String) responseInfo.result);
                try {
                    // A body that is not a JSON object, or lacks result or msg, throws into the
                    // outer catch and leaves the list and total as they were.
                    JSONObject results = (JSONObject) jsonTokener.nextValue();
                    String result = results.getString("result");
                    String msg = results.getString("msg");
                    LogUtils.d(msg);
                    if (result.equals(Constants.RESULT_SUCCESS)) {
                        try {
                            // The steps run in order, so if data or count_nums is missing the
                            // inner catch also skips replacing listData.
                            counteNum = results.getJSONObject("data").getString("count_nums");
                            totalVistorNum.setText(counteNum);
                            listData = results.getJSONObject("data").getJSONArray("order_result");
                            // Makes the ListView call getCount and getView again against the new
                            // listData.
                            myListAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A non-success result keeps the old list and total and shows the server's
                        // msg in an alert Crouton.
                        Crouton.makeText(getActivity(), "加载失败: " + msg, Style.ALERT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.d(e.toString() + s);
                // Unlike onSuccess, this path has no counter check, so a failure from an older
                // request still shows its alert; it only returns early once the fragment has no
                // activity.
                if (getActivity() == null) return;
                Crouton.makeText(getActivity(), "加载失败: " + s, Style.ALERT).show();
            }
        });
    }

    /**
     * Heading for the selected level; the radio listener sets it, and it prefixes the message sent
     * to ReyuanDetail2Activity.
     */
    private String title = "";
    /**
     * Last count_nums string written to totalVistorNum.
     */
    private String counteNum;

    /**
     * Adapter over the shared listData; getItem and getItemId return placeholders, so the click
     * listener reads each row's data from its view tag instead.
     */
    class MyListAdapter extends BaseAdapter {
        LayoutInflater layoutInflater;
        private Context mContext;

        public MyListAdapter(Context context) {
            mContext = context;
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return listData != null ? listData.length() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView when the ListView supplies one and inflates report_list_item only
            // for a new row.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.report_list_item, null);
            }
            try {
                // Fills the row number as position + 1 (position 0 shows "1"), the user name and
                // the count; the tag is set only after all three reads succeed.
                JSONObject jsonObject = listData.getJSONObject(position);
                ((TextView) convertView.findViewById(R.id.line_num)).setText("" + (position + 1));
                ((TextView) convertView.findViewById(R.id.content_1)).setText(jsonObject.getString("user_name"));
                ((TextView) convertView.findViewById(R.id.content_2)).setText(jsonObject.getString("nums"));
                convertView.setTag(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

}
