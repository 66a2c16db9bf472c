/*
 * Shows a paged list of customer report rows for one customer level and one time window, both
 * passed in by the launching Intent. onCreate reads the extras, wires the pull-to-refresh list to
 * an inner adapter and loads the first page. A pull down resets page to 1 and a pull up advances
 * it; both then call getData. Each response is merged into the shared listData array, replacing it
 * on page 1 and appending to it otherwise. The adapter reads listData on every getCount and
 * getView, so listData is updated before each notifyDataSetChanged call. Failed requests go to
 * loadFailed, which stops the matching indicator and rolls page back.
 */
package com.hw.juece.activitys;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.hw.juece.Constants;
import com.hw.juece.HuawuApplication;
import com.hw.juece.R;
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
import com.ljlistview.view.LJListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ReportDetailActivity extends BaseActivity {
    @ViewInject(R.id.action_bar_title)
    private TextView titleView;
    @ViewInject(R.id.left_imbt)
    private ImageButton backButton;
    @ViewInject(R.id.list_view)
    private LJListView listView;
    /**
     * Rows from the server in display order. It is null until the first successful response, and
     * getCount treats null as zero rows.
     */
    private JSONArray listData;
    /**
     * time1, time2, to_date and customer_level come from the Intent and are sent unchanged with
     * every page request.
     */
    private String time1;
    private String time2;
    private String to_date;
    /**
     * Also selects the row layout and field mapping in MyListAdapter.getView, where the values 2
     * through 6 have branches.
     */
    private String customer_level;
    private String msg;
    private MyListAdapter myListAdapter;
    /**
     * 1-based page index sent with each request. Page 1 replaces the list and any higher page is
     * appended to it, so the value a request was sent with decides how its response is merged.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_detail);
        ActionBar actionBar = getActionBar();
        ColorDrawable colorDrawable = new ColorDrawable(
                this.getResources().getColor(R.color.report_title_bg));
        actionBar.setBackgroundDrawable(colorDrawable);
        getActionBar().setDisplayShowCustomEnabled(true);
        View actionbarLayout = LayoutInflater.from(this).inflate(
                R.layout.action_layout, null);
        getActionBar().setCustomView(actionbarLayout);
        Intent intent = getIntent();
        time1 = intent.getStringExtra("time1");
        time2 = intent.getStringExtra("time2");
        to_date = intent.getStringExtra("to_date");
        customer_level = intent.getStringExtra("customer_level");
        msg = intent.getStringExtra("msg");
        // Fills the @ViewInject fields, so it runs after the content view and the custom action
        // bar view are in place and before titleView, backButton or listView are first used.
        ViewUtils.inject(this);
        titleView.setText(msg);
        titleView.setTextColor(getResources().getColor(R.color.white));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        myListAdapter = new MyListAdapter(ReportDetailActivity.this);
        listView.setAdapter(myListAdapter);
        listView.setPullLoadEnable(true, null);
        listView.setPullRefreshEnable(true);
        listView.setIsAnimation(true);
        listView.setXListViewListener(new LJListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Restarting at 1 makes the response replace listData instead of appending to it.
                page = 1;
                getData();
            }

            @Override
            public void onLoadMore() {
                // Advanced before the request is sent. For example, if page goes from 2 to 3 and
                // that request fails, loadFailed sets it back to 2.
                page++;
                getData();
            }
        });
        // The first load uses the initial page value of 1, so it fills the list from scratch.
        getData();
    }

    /**
     * Posts the filter values with the current page. The callback merges the response by the page
     * that was sent, not by the page field when the response arrives.
     */
    private void getData() {
        Customer user = HuawuApplication.getInstance().getLocalUser();
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        // Each request carries ak, an MD5 digest of Constants.KEY, next to the filter values and
        // the user's house name.
        params.addBodyParameter("ak", UtileTools.md5(Constants.KEY));
        params.addBodyParameter("time1", time1);
        params.addBodyParameter("time2", time2);
        params.addBodyParameter("to_date", to_date);
        params.addBodyParameter("customer_level", customer_level);
        params.addBodyParameter("house_name", user.getHouseName());
        params.addBodyParameter("page", page + "");
        // Captured because page can change before the response arrives. For example, a load-more
        // sends 2 and the user then refreshes, setting page to 1; the late page-2 response still
        // appends, and its failure path still stops load-more.
        final int sent = page;
        httpUtils.send(HttpRequest.HttpMethod.POST,
                Constants.SUPERVISIT_BASE_URL
                        + "report_group_bycustomer_level_next/", params,
                new RequestCallBack<Object>() {
                    @Override
                    public void onSuccess(ResponseInfo<Object> responseInfo) {
                        String result = (String) responseInfo.result;
                        LogUtils.d(result);
                        JSONTokener parser = new JSONTokener(
                                (String) responseInfo.result);
                        try {
                            // The cast throws if the top-level JSON value is not an object. The
                            // outer catch then treats that like any other failure and calls
                            // loadFailed.
                            JSONObject response = (JSONObject) parser
                                    .nextValue();
                            String resultResponse = response
                                    .getString("result");
                            String msg = response.getString("msg");
                            LogUtils.d(msg);
                            // Any result other than RESULT_SUCCESS is reported with the server's
                            // msg text in the alert below.
                            if (resultResponse.equals(Constants.RESULT_SUCCESS)) {
                                try {
                                    // Each branch ends its own pull indicator; loadFailed ends it
                                    // when the request fails.
                                    if (sent == 1 ) {
                                        listView.stopRefresh();
                                        // Replaced wholesale, so rows from earlier pages are
                                        // dropped.
                                        listData = response
                                                .getJSONArray("data");
                                        myListAdapter.notifyDataSetChanged();
                                    } else {
                                        listView.stopLoadMore();
                                        // Builds a new array from the old rows followed by the new
                                        // ones. For example, 20 loaded rows plus a 10-row page
                                        // gives 30 rows. A null listData here throws, and the
                                        // catch below routes that to loadFailed.
                                        listData=concatArray(listData,response.getJSONArray("data"));
                                        myListAdapter.notifyDataSetChanged();
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    loadFailed(sent);
                                }
                            } else {
                                loadFailed(sent);
                                // Shows the server's message after a load-failed prefix; the list
                                // keeps the rows it already had.
                                Crouton.makeText(ReportDetailActivity.this, "加载失败: " + msg, Style.ALERT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            loadFailed(sent);
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // An HTTP or network failure gets the same indicator and page cleanup as a
                        // parse failure, plus an alert carrying the library's message.
                        loadFailed(sent);
                        Crouton.makeText(ReportDetailActivity.this, "加载失败: " + msg, Style.ALERT).show();
                    }
                });
    }

    /**
     * Ends the pull indicator of the request for page sent, which failed. A failed load-more steps
     * page back, so the next load-more asks for that page again, unless a refresh has restarted
     * the paging since.
     */
    private void loadFailed(int sent) {
        if (sent == 1) {
            listView.stopRefresh();
        } else {
            listView.stopLoadMore();
            // Example: a load-more sends 3 and fails while page is still 3, so page becomes 2. If
            // a refresh has set page to 1 in the meantime, page stays 1.
            if (page == sent) page--;
        }
    }

    /**
     * Returns a new array holding arr1's elements followed by arr2's, so its length is the sum of
     * both. Neither input is changed.
     */
    private JSONArray concatArray(JSONArray arr1, JSONArray arr2)
            throws JSONException {
        JSONArray result = new JSONArray();
        for (int i = 0; i < arr1.length(); i++) {
            result.put(arr1.get(i));
        }
        for (int i = 0; i < arr2.length(); i++) {
            result.put(arr2.get(i));
        }
        return result;
    }
    /**
     * Holds no rows of its own; it reads the outer listData and customer_level on each call.
     */
    class MyListAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater mLayoutInflater;

        public MyListAdapter(Context context) {
            this.mContext = context;
            mLayoutInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            // A null listData shows as an empty list.
            return (listData == null ? 0 : listData.length());
        }

        @Override
        public Object getItem(int i) {
            // Rows are read by position inside getView, so no item object or id is supplied.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View rowView = view;
            // A layout is inflated only when no recycled view is given. Recycled views are reused
            // as they are, since customer_level does not change while the activity lives and every
            // row shares one layout.
            if (rowView == null) {
                if (customer_level.equals("6")) {
                    rowView = mLayoutInflater.inflate(
                            R.layout.report_userinfo_item_a_plus, null);
                }
                if (customer_level.equals("5")) {
                    rowView = mLayoutInflater.inflate(
                            R.layout.report_userinfo_item_a, null);
                }
                if (customer_level.equals("4")) {
                    rowView = mLayoutInflater.inflate(
                            R.layout.report_userinfo_item_b_plus, null);
                }
                if (customer_level.equals("3")) {
                    rowView = mLayoutInflater.inflate(
                            R.layout.report_userinfo_item_b, null);
                }
                // Levels 3 and 2 share the same layout and, below, the same field mapping.
                if (customer_level.equals("2")) {
                    rowView = mLayoutInflater.inflate(
                            R.layout.report_userinfo_item_b, null);
                }
            }
            // getString throws when a key is absent, and the catch stops filling that row. Fields
            // after the missing key keep whatever the view already showed.
            try {
                JSONObject jsonObject = listData.getJSONObject(i);
                // Level 6 fills nine fields and appends units: m² for area, 万元/m² (ten thousand
                // yuan per m²) for price, 万元 for total price, and 天后 ("days later") for task_time.
                if (customer_level.equals("6")) {
                    ((TextView) rowView.findViewById(R.id.content_1))
                            .setText(jsonObject.getString("customer_name"));
                    ((TextView) rowView.findViewById(R.id.content_2))
                            .setText(jsonObject.getString("house_room"));
                    ((TextView) rowView.findViewById(R.id.content_3))
                            .setText(jsonObject.getString("house_area") + "m²");
                    ((TextView) rowView.findViewById(R.id.content_4))
                            .setText(jsonObject.getString("price") + "万元/m²");
                    ((TextView) rowView.findViewById(R.id.content_5))
                            .setText(jsonObject.getString("total_price") + "万元");
                    ((TextView) rowView.findViewById(R.id.content_6))
                            .setText(jsonObject.getString("rtime"));
                    ((TextView) rowView.findViewById(R.id.content_7))
                            .setText(jsonObject.getString("order_name"));
                    ((TextView) rowView.findViewById(R.id.content_8))
                            .setText(jsonObject.getString("next_order_name"));
                    ((TextView) rowView.findViewById(R.id.content_9))
                            .setText(jsonObject.getString("task_time") + "天后");
                }
                // Level 5 also fills nine fields. In place of price and total price it shows house
                // number and floor, and it appends only the area and day units.
                if (customer_level.equals("5")) {
                    ((TextView) rowView.findViewById(R.id.content_1))
                            .setText(jsonObject.getString("customer_name"));
                    ((TextView) rowView.findViewById(R.id.content_2))
                            .setText(jsonObject.getString("house_number"));
                    ((TextView) rowView.findViewById(R.id.content_3))
                            .setText(jsonObject.getString("house_floor"));
                    ((TextView) rowView.findViewById(R.id.content_4))
                            .setText(jsonObject.getString("house_room"));
                    ((TextView) rowView.findViewById(R.id.content_5))
                            .setText(jsonObject.getString("house_area") + "m²");
                    ((TextView) rowView.findViewById(R.id.content_6))
                            .setText(jsonObject.getString("rtime"));
                    ((TextView) rowView.findViewById(R.id.content_7))
                            .setText(jsonObject.getString("order_name"));
                    ((TextView) rowView.findViewById(R.id.content_8))
                            .setText(jsonObject.getString("next_order_name"));
                    ((TextView) rowView.findViewById(R.id.content_9))
                            .setText(jsonObject.getString("task_time") + "天后");

                }
                // Level 4 fills six fields: name, area, rtime, the two order names and task_time.
                if (customer_level.equals("4")) {
                    ((TextView) rowView.findViewById(R.id.content_1))
                            .setText(jsonObject.getString("customer_name"));
                    ((TextView) rowView.findViewById(R.id.content_2))
                            .setText(jsonObject.getString("house_area") + "m²");
                    ((TextView) rowView.findViewById(R.id.content_3))
                            .setText(jsonObject.getString("rtime"));
                    ((TextView) rowView.findViewById(R.id.content_4))
                            .setText(jsonObject.getString("order_name"));
                    ((TextView) rowView.findViewById(R.id.content_5))
                            .setText(jsonObject.getString("next_order_name"));
                    ((TextView) rowView.findViewById(R.id.content_6))
                            .setText(jsonObject.getString("task_time") + "天后");
                }
                // Levels 3 and 2 show notes in the second field where level 4 shows area; the
                // other five fields match level 4.
                if (customer_level.equals("3") || customer_level.equals("2")) {
                    ((TextView) rowView.findViewById(R.id.content_1))
                            .setText(jsonObject.getString("customer_name"));
                    ((TextView) rowView.findViewById(R.id.content_2))
                            .setText(jsonObject.getString("notes"));
                    ((TextView) rowView.findViewById(R.id.content_3))
                            .setText(jsonObject.getString("rtime"));
                    ((TextView) rowView.findViewById(R.id.content_4))
                            .setText(jsonObject.getString("order_name"));
                    ((TextView) rowView.findViewById(R.id.content_5))
                            .setText(jsonObject.getString("next_order_name"));
                    ((TextView) rowView.findViewById(R.id.content_6))
                            .setText(jsonObject.getString("task_time") + "天后");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return rowView;
        }
    }
}
