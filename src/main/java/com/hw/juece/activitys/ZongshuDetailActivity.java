/*
 * Shows a single list of customer records fetched by POST from report_group_byhouse_type_next. The
 * filters are the time, date and house-attribute extras from the launching intent, plus the house
 * name of the local user held by HuawuApplication. onCreate reads the extras, puts the "msg" extra
 * in the title, turns off both pull gestures and calls getData once. A successful reply replaces
 * the shared listData and notifies MyListAdapter. The adapter binds nine fields per row by looking
 * each view up on every bind. concatArray joins two arrays into a new one.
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

public class ZongshuDetailActivity extends BaseActivity {

    @ViewInject(R.id.visitor_num)
    private TextView visitorNumView;

    @ViewInject(R.id.name)
    private TextView nameView;

    @ViewInject(R.id.list_view)
    private LJListView listView;

    @ViewInject(R.id.action_bar_title)
    private TextView titleView;

    @ViewInject(R.id.left_imbt)
    private ImageButton backButton;


    /**
     * Sent as "p" and changed by the list listener. The success handler ignores it and always
     * replaces listData, so no paging merge happens here.
     */
    private int page = 1;
    private JSONArray listData;
    private MyListAdapter myListAdapter;

    /**
     * Like the other string fields below, filled once from the intent and forwarded unchanged as
     * request body parameters; absent extras are null.
     */
    private String time1;
    private String time2;
    private String visitorNum;
    private String name;
    private String user_id;
    private String customer_level;
    /**
     * Used only as the title text; the callback declares its own local msg, so the server message
     * never reaches this field.
     */
    private String msg;
    private String house_area;
    private String house_floor;
    private String house_number;
    private String to_date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zongshu_detail);

        ActionBar actionBar = getActionBar();
        // Uses the report colour; unlike WillSaleActivity, this screen has no "from" override.
        ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.report_title_bg));
        actionBar.setBackgroundDrawable(colorDrawable);
        getActionBar().setDisplayShowCustomEnabled(true); //（1）显示自定义导航栏
        View actionbarLayout = LayoutInflater.from(this).inflate(R.layout.action_layout, null);
        getActionBar().setCustomView(actionbarLayout);

        ViewUtils.inject(this);
        Intent intent = getIntent();
        time1 = intent.getStringExtra("time1");
        time2 = intent.getStringExtra("time2");
        to_date = intent.getStringExtra("to_date");
        msg = intent.getStringExtra("msg");

        house_area = intent.getStringExtra("house_area");
        house_floor = intent.getStringExtra("house_floor");
        house_number = intent.getStringExtra("house_number");
        titleView.setText(msg);
        titleView.setTextColor(getResources().getColor(R.color.white));

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        myListAdapter = new MyListAdapter(this);
        listView.setAdapter(myListAdapter);
        // Both gestures are off, but the listener is still attached, so its page handling only
        // runs if something turns them back on.
        listView.setPullLoadEnable(false,"");
        listView.setPullRefreshEnable(false);
        listView.setIsAnimation(true);
        listView.setXListViewListener(new LJListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                page = 1;
                getData();
            }

            @Override
            public void onLoadMore() {
                page++;
                getData();
            }
        });

        // The only request this activity makes on its own.
        getData();


    }

    private void getData(){
        // The stored user supplies house_name; the request reads it on every call.
        Customer customer = HuawuApplication.getInstance().getLocalUser();
        final HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("ak", UtileTools.md5(Constants.KEY));
        params.addBodyParameter("time1",time1);
        params.addBodyParameter("time2",time2);
        params.addBodyParameter("to_date",to_date);
        params.addBodyParameter("p",page+"");
        params.addBodyParameter("house_area",house_area);
        params.addBodyParameter("house_floor",house_floor);
        params.addBodyParameter("house_number",house_number);

        params.addBodyParameter("house_name",customer.getHouseName());

        httpUtils.send(HttpRequest.HttpMethod.POST,
                Constants.SUPERVISIT_BASE_URL+"report_group_byhouse_type_next/",
                params,
                new RequestCallBack<Object>() {


                    @Override
                    public void onSuccess(ResponseInfo<Object> responseInfo) {
                        LogUtils.d((String) responseInfo.result);
                        // The tokener is built before the try, so the String casts here and in the
                        // log line above run outside the catch.
                        JSONTokener jsonParser = new JSONTokener((String)responseInfo.result);
                        try{
                            JSONObject result = (JSONObject) jsonParser.nextValue();
                            String res = result.getString("result");
                            String msg = result.getString("msg");
                            LogUtils.d(msg);
                            // A success reply replaces the whole list; there is no append step as
                            // in WillSaleActivity.
                            if (res.equals(Constants.RESULT_SUCCESS)) {
                                try{
                                    // If "data" is missing, the inner catch skips the notify, and
                                    // the rows already shown stay.
                                    listData = result.getJSONArray("data");
                                    myListAdapter.notifyDataSetChanged();
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }else{
                                // A non-success reply shows the server's msg after a fixed prefix,
                                // and the list is left unchanged.
                                Crouton.makeText(ZongshuDetailActivity.this,"加载失败: " + msg,Style.ALERT).show();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // On a network or HTTP failure the library's error text is shown after the
                        // same prefix.
                        Crouton.makeText(ZongshuDetailActivity.this,"加载失败: " + s,Style.ALERT).show();
                    }
                }
        );
    }



    class MyListAdapter extends BaseAdapter {

        private LayoutInflater mLayoutInflater;
        private Context mContext;

        public MyListAdapter(Context context) {
            mContext = context;
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return listData == null ? 0 : listData.length();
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
            // There is no view holder, so the nine views are looked up again each time a row is
            // bound.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.report_userinfo_item_a, null);
            }

            try{
                // A bad element or missing key throws, and the catch leaves the remaining views of
                // a recycled row with its old text.
                JSONObject jsonObject = listData.getJSONObject(position);
                TextView item1 = (TextView) convertView.findViewById(R.id.content_1);
                item1.setText(jsonObject.getString("customer_name"));
                TextView item2 = (TextView) convertView.findViewById(R.id.content_2);
                item2.setText(jsonObject.getString("house_number"));
                TextView item3 = (TextView) convertView.findViewById(R.id.content_3);
                item3.setText(jsonObject.getString("house_floor"));
                TextView item4 = (TextView) convertView.findViewById(R.id.content_4);
                item4.setText(jsonObject.getString("house_room"));
                TextView item5 = (TextView) convertView.findViewById(R.id.content_5);
                // A unit is appended, so an area of "89" shows as "89m²".
                item5.setText(jsonObject.getString("house_area") + "m²");
                TextView item6 = (TextView) convertView.findViewById(R.id.content_6);
                item6.setText(jsonObject.getString("rtime"));
                TextView item7 = (TextView) convertView.findViewById(R.id.content_7);
                item7.setText(jsonObject.getString("order_name"));
                TextView item8 = (TextView) convertView.findViewById(R.id.content_8);
                item8.setText(jsonObject.getString("next_order_name"));
                TextView item9 = (TextView) convertView.findViewById(R.id.content_9);
                // task_time gets a fixed suffix appended after the number.
                item9.setText(jsonObject.getString("task_time")+"天后");

            }catch (Exception e){
                e.printStackTrace();
            }

            return convertView;
        }

    }



    // 将两个JSONArray合并成一个JSONArray
    private JSONArray concatArray(JSONArray arr1, JSONArray arr2)
            throws JSONException {
        // Returns a new array holding arr1's elements and then arr2's, leaving both inputs
        // unchanged. For example, 2 and 3 elements give 5. A null argument throws on its length
        // call.
        JSONArray sumArray = new JSONArray();
        for (int i = 0; i < arr1.length(); i++) {
            sumArray.put(arr1.get(i));
        }
        for (int j = 0; j < arr2.length(); j++) {
            sumArray.put(arr2.get(j));
        }
        return sumArray;
    }


}
