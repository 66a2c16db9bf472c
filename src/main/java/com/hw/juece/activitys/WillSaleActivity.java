/*
 * Shows a paged list of deal records for one house, fetched by POST from the
 * competing_house_deal_list endpoint. onCreate reads the intent extras, styles the action bar,
 * hooks the list's refresh and load-more gestures to getData and loads page 1. getData sends the
 * page held in the page field. A page-1 reply replaces the shared listData, and any later page is
 * appended to it; errors go through stopFailed, which keeps the page counter in step.
 * MyListAdapter draws each row straight from listData, caching seven text views per row in a
 * ViewHolder1.
 */
package com.hw.juece.activitys;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.hw.juece.Constants;
import com.hw.juece.R;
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
import org.json.JSONObject;
import org.json.JSONTokener;

public class WillSaleActivity extends BaseActivity {

    /**
     * Its refresh and load-more callbacks are the only places besides onCreate that start a
     * request.
     */
    @ViewInject(R.id.list_view)
    private LJListView ljListView;


    @ViewInject(R.id.action_bar_title)
    private TextView titleView;

    @ViewInject(R.id.left_imbt)
    private ImageButton backButton;

    private MyListAdapter myListAdapter;
    /**
     * Shared with MyListAdapter and null until the first successful page-1 reply; getCount counts
     * null as zero rows.
     */
    private JSONArray listData;
    /**
     * This is the 1-based page sent as "p". A refresh sets it to 1 and load-more adds one to it.
     * It is raised before the request returns, so a failed load-more steps it back.
     */
    private int page = 1;
    private String house_id;
    private String house_name;
    private String from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_will_sale);

        ActionBar actionBar = getActionBar();
        // This is the default colour; a non-empty "from" extra overrides it below.
        ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.marketing_title_bg));
        actionBar.setBackgroundDrawable(colorDrawable);
        getActionBar().setDisplayShowCustomEnabled(true); //（1）显示自定义导航栏
        View actionbarLayout = LayoutInflater.from(this).inflate(R.layout.action_layout, null);
        getActionBar().setCustomView(actionbarLayout);

        // The @ViewInject fields stay null until this call, so every use of them comes after it.
        ViewUtils.inject(this);
        Intent intent = getIntent();

        backButton.setImageDrawable(getResources().getDrawable(R.drawable.white_arrow));

        titleView.setText("");

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Extras that were not sent come back null; house_id is passed to the request as it is.
        house_id = intent.getStringExtra("house_id");
        house_name = intent.getStringExtra("house_name");
        from = intent.getStringExtra("from");
        
        // Any non-empty "from" value, whatever its content, selects the competitor colour.
        if(!TextUtils.isEmpty(from)){
            ColorDrawable colorDrawable2 = new ColorDrawable(getResources().getColor(R.color.competitor_title_bg));
            actionBar.setBackgroundDrawable(colorDrawable2);
        }

        myListAdapter = new MyListAdapter(this);

        ljListView.setAdapter(myListAdapter);
        ljListView.setPullLoadEnable(true,null);
        ljListView.setPullRefreshEnable(true);
        ljListView.setIsAnimation(true);

        ljListView.setXListViewListener(new LJListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Resetting to 1 makes onSuccess replace listData instead of appending to it.
                page = 1;
                getData();
            }

            @Override
            public void onLoadMore() {
                // Raised before the request goes out; onSuccess uses the new value to pick append
                // mode and the load-more spinner.
                page++;
                getData();
            }
        });

        // First load, with page still at its initial 1.
        getData();


    }

    private void getData(){
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();

        // Recomputed on every request from the shared key in Constants.
        params.addBodyParameter("ak", UtileTools.md5(Constants.KEY));
        params.addBodyParameter("house_id", house_id);
        // Sent as decimal text, for example "3" for the third page.
        params.addBodyParameter("p",page + "");
        httpUtils.send(HttpRequest.HttpMethod.POST,
                Constants.BASE_URL+"competing_house_deal_list/",
                params,
                new RequestCallBack<Object>() {

                    @Override
                    public void onSuccess(ResponseInfo<Object> responseInfo) {
                        try {
                            // The result is cast to String, so the callback has to deliver the
                            // body as text. A parse failure, a missing "result" or "msg" key, or a
                            // non-object body lands in the catch below, which stops the spinner
                            // as a failure does.
                            JSONTokener jsonParser = new JSONTokener((String) responseInfo.result);
                            LogUtils.d((String) responseInfo.result);
                            JSONObject result = (JSONObject) jsonParser.nextValue();
                            String res = result.getString("result");
                            String msg = result.getString("msg");
                            // Any other result value shows the server's msg and is treated as a
                            // failure for paging.
                            if (res.equals(Constants.RESULT_SUCCESS)) {

                                // For example, page 1 gives 10 rows and page 2 gives 10 more, so
                                // listData holds 20 and getCount returns 20.
                                if(page == 1){
                                    listData = result.getJSONArray("data");

                                }else{
                                    JSONArray tem = result.getJSONArray("data");
                                    // Copies element by element because this JSONArray has no bulk
                                    // add; order within the page is kept.
                                    for (int i =0;i<tem.length();i++){
                                        listData.put(tem.get(i));
                                    }
                                }

                                // The spinner to stop is chosen by the same page rule that
                                // stopFailed uses.
                                if(page == 1)
                                    ljListView.stopRefresh();
                                else
                                    ljListView.stopLoadMore();
                                // An empty page 1 is notified too, so no rows of an earlier
                                // refresh stay on screen.
                                myListAdapter.notifyDataSetChanged();
                            } else {
                                stopFailed();
                                Crouton.makeText(WillSaleActivity.this, msg, Style.ALERT).show();
                            }
                        } catch (Exception e) {
                            // Unlike the other failure paths, this one stops the spinner without
                            // any message to the user.
                            stopFailed();
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        stopFailed();
                        // Network or HTTP errors show a fixed message; the library's text goes
                        // only to the log.
                        Crouton.makeText(WillSaleActivity.this, "失败，请稍候再试", Style.ALERT).show();
                        LogUtils.d(s+e.toString());
                    }

                }
        );
    }

    /**
     * Stops the spinner of the request that failed. A failed load-more steps the page back, so the
     * next load-more asks for the same page again.
     */
    private void stopFailed(){
        if(page == 1)
            ljListView.stopRefresh();
        else {
            ljListView.stopLoadMore();
            // With page at 3 after a failed load-more, this puts it back to 2, so the next
            // onLoadMore sends "3" again.
            page--;
        }
    }

    /**
     * Reads the activity's listData directly, so swapping or growing that array and then calling
     * notifyDataSetChanged is enough to redraw.
     */
    class MyListAdapter extends BaseAdapter {

        private LayoutInflater mLayoutInflater;
        private Context mContext;

        public MyListAdapter(Context context) {
            mContext = context;
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            if (listData != null)
                return listData.length();
            else
                return 0;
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
            ViewHolder1 holder = null;
            // A new row view is inflated only when none is recycled; its holder rides in the view
            // tag so later binds skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder1();
                convertView = mLayoutInflater.inflate(R.layout.market_list_item_view, null);
                holder.item1 = (TextView) convertView.findViewById(R.id.content_1);
                holder.item2 = (TextView) convertView.findViewById(R.id.content_2);
                holder.item3 = (TextView) convertView.findViewById(R.id.content_3);

                holder.item4 = (TextView) convertView.findViewById(R.id.content_4);
                holder.item5 = (TextView) convertView.findViewById(R.id.content_5);
                holder.item6 = (TextView) convertView.findViewById(R.id.content_6);
                holder.item7 = (TextView) convertView.findViewById(R.id.content_7);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder1) convertView.getTag();

            }
            try {
                // A non-object element or a missing key throws here. The catch then leaves the
                // fields after it showing text from the view's previous row.
                JSONObject data = (JSONObject) listData.get(position);
                // Seven keys map in order to content_1 through content_7.
                holder.item1.setText(data.getString("deal_address"));
                holder.item2.setText(data.getString("room_type"));
                holder.item3.setText(data.getString("house_type"));

                holder.item4.setText(data.getString("area"));
                holder.item5.setText(data.getString("total_price"));
                holder.item6.setText(data.getString("price"));
                holder.item7.setText(data.getString("cj_date"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // action_settings is consumed here. The home button finishes the activity and still falls
        // through to the superclass.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }
        if (id == android.R.id.home) {
            finish();

        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Static so that it holds no reference to the activity; a holder exists only in a row view's
     * tag.
     */
    static class ViewHolder1  {
        TextView item1;
        TextView item2;
        TextView item3;
        TextView item4;
        TextView item5;
        TextView item6;
        TextView item7;
    }
}
