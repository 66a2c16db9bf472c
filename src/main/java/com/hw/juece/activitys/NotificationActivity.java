/*
 * Lists the current user's notifications. onCreate attaches an inner adapter to the ListView and
 * posts to note_show/. A successful response stores the data array in the activity field the
 * adapter reads, then tells the adapter to redraw. Until then, or when the request fails or the
 * result is not success, the list stays empty.
 */
package com.hw.juece.activitys;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hw.juece.Constants;
import com.hw.juece.HuawuApplication;
import com.hw.juece.R;
import com.hw.juece.utils.UtileTools;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class NotificationActivity extends BaseActivity {

    @ViewInject(R.id.list_view)
    private ListView listView;
    private MyAdapter myAdapter;
    /**
     * Null until a successful response; the adapter treats null as zero rows.
     */
    private JSONArray data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        ViewUtils.inject(this);

        myAdapter = new MyAdapter(this);
        listView.setAdapter(myAdapter);

        updatePushNum();
    }

    public void goBack(View v) {
        finish();
    }

    private void updatePushNum() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();

        // ak is the md5 of Constants.KEY followed by the user id. getLocalUser() must not be null
        // here.
        params.addBodyParameter("ak", UtileTools.md5(Constants.KEY + HuawuApplication.getInstance().getLocalUser().getId()));
        params.addBodyParameter("user_id", HuawuApplication.getInstance().getLocalUser().getId() + "");
        params.addBodyParameter("is_delte", "1");

        httpUtils.send(HttpRequest.HttpMethod.POST, Constants.BASE_URL + "note_show/", params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                LogUtils.d((String) responseInfo.result);
                JSONTokener jsonTokener = new JSONTokener((String) responseInfo.result);
                try {
                    // A body that is not a JSON object, or that lacks result or msg, throws; the
                    // exception is only printed and the previous data stays.
                    JSONObject json = (JSONObject) jsonTokener.nextValue();
                    String result = json.getString("result");
                    String message = json.getString("msg");
                    LogUtils.d(message);
                    if (result.equals(Constants.RESULT_SUCCESS)) {
                        // The whole array is replaced; notifyDataSetChanged makes the list call
                        // getCount and getView again against it.
                        data = json.getJSONArray("data");
                        myAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_notification, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    class MyAdapter extends BaseAdapter {

        private final Context context;

        public MyAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return data == null ? 0 : data.length();
        }

        @Override
        public Object getItem(int i) {
            // getItem and getItemId return fixed values; rows are built straight from data by
            // position.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            View view;
            // Reuses a recycled row when one is offered, otherwise inflates a new one without a
            // parent.
            if (convertView != null) {
                view = convertView;
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.push_num_item, null);
            }
            try {
                // Each entry's send_note gets a line break after every semicolon, so "a;b" shows
                // as "a;" with "b" on the next line. If the entry or field is missing, the
                // exception is printed and a recycled row keeps its old text.
                String send_note = data.getJSONObject(position).getString("send_note");
                send_note = send_note.replace(";",";\n");
                ((TextView)view.findViewById(R.id.content)).setText(send_note);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return view;
        }
    }
}
