/*
 * Shows a report list fetched from the supervisit server for the logged-in user's house name and
 * period, with a total at the top and one numbered row per entry. The period lives in time1, time2
 * and to_date. It starts with to_date "1" and no times, and each RefreshEvent replaces it and
 * reloads. endpoint, row and open form a template: ReportFragment2 swaps them to query another
 * report, label rows differently and open another detail screen, while loading and display stay
 * here.
 */
package com.hw.juece.activitys.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hw.juece.Constants;
import com.hw.juece.HuawuApplication;
import com.hw.juece.R;
import com.hw.juece.activitys.ReportDetailActivity;
import com.hw.juece.event.RefreshEvent;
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

import de.greenrobot.event.EventBus;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

/**
 * Report page 0: the sales office's customers per level (A+ to C+) in the period; a row opens
 * that level's customers.
 */
public class ReportFragment extends Fragment {
    @ViewInject(R.id.total_visitor_num)
    private TextView totalVistorNum;

    @ViewInject(R.id.list_view)
    private ListView listView;

    /**
     * Null until the first successful load, and getCount reports zero rows meanwhile.
     */
    private JSONArray listData;

    /**
     * Shared with subclasses, which forward these values in their detail intents.
     */
    protected String time1, time2, to_date;

    public static ReportFragment newInstance(String param1, String param2) {
        return new ReportFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the subscription covers the fragment's
        // whole life.
        EventBus.getDefault().register(this);
    }

    /** The event's to_date code is remapped as in ReportFragment3: "0" to "1", "5" to "2", "1" to "3". */
    public void onEventMainThread(RefreshEvent event) {
        time1 = event.getTime1();
        time2 = event.getTime2();
        to_date = event.getToDate();
        // Each check reads the event's original code, not to_date, so a mapped value is never
        // mapped again. "0" gives "1" and stays "1"; if to_date were tested instead, it would then
        // become "3". Any other code, such as "2", passes through unchanged.
        if (event.getToDate().equals("0"))
            to_date = "1";
        if (event.getToDate().equals("5"))
            to_date = "2";
        if (event.getToDate().equals("1"))
            to_date = "3";
        getData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_report_fragment, container, false);
        ViewUtils.inject(this, view);
        // The default period code before any RefreshEvent arrives. time1 and time2 are still null
        // at this point.
        to_date = "1";
        listView.setAdapter(new MyListAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The tag is the row JSON that getView attached. Any exception while building
                    // the intent is caught and only logged.
                    open((JSONObject) view.getTag());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        getData();
        return view;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Relative to SUPERVISIT_BASE_URL and ending with "/" like the base.
     */
    protected String endpoint() {
        return "report_group_bycustomer_level/";
    }

    /** The row's label and count. */
    protected String[] row(JSONObject row) throws Exception {
        // Returns {label, count}, which getView puts into content_1 and content_2.
        return new String[]{row.getString("msg"), row.getString("nums")};
    }

    protected void open(JSONObject row) throws Exception {
        Intent intent = new Intent(getActivity(), ReportDetailActivity.class);
        intent.putExtra("time1", time1);
        intent.putExtra("time2", time2);
        intent.putExtra("to_date", to_date);
        intent.putExtra("customer_level", row.getString("customer_level"));
        // Hands over a ready label, label:count. For example, msg "A" with nums "12" gives "A:12".
        intent.putExtra("msg", row.getString("msg") + ":" + row.getString("nums"));
        startActivity(intent);
    }

    private void getData() {
        RequestParams params = new RequestParams();
        // Signed with the bare key, so the period and the house name are not part of the
        // signature.
        params.addBodyParameter("ak", UtileTools.md5(Constants.KEY));
        params.addBodyParameter("time1", time1);
        params.addBodyParameter("time2", time2);
        params.addBodyParameter("to_date", to_date);
        // getLocalUser is dereferenced here, so loading requires a logged-in user.
        params.addBodyParameter("house_name", HuawuApplication.getInstance().getLocalUser().getHouseName());
        new HttpUtils().send(HttpRequest.HttpMethod.POST, Constants.SUPERVISIT_BASE_URL + endpoint(), params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                LogUtils.d((String) responseInfo.result);
                try {
                    JSONObject results = (JSONObject) new JSONTokener((String) responseInfo.result).nextValue();
                    String msg = results.getString("msg");
                    if (results.getString("result").equals(Constants.RESULT_SUCCESS)) {
                        // count_nums fills the total, and order_result becomes the list, replaced
                        // whole on each load.
                        totalVistorNum.setText(results.getJSONObject("data").getString("count_nums"));
                        listData = results.getJSONObject("data").getJSONArray("order_result");
                        ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
                    } else {
                        Crouton.makeText(getActivity(), "加载失败: " + msg, Style.ALERT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.d(e.toString() + s);
                // By the time a request fails, the fragment may be detached. Without an activity
                // no alert can be shown, so it returns.
                if (getActivity() == null) return;
                Crouton.makeText(getActivity(), "加载失败: " + s, Style.ALERT).show();
            }
        });
    }

    class MyListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return listData != null ? listData.length() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Clicks reach a row through its view tag rather than through getItem or getItemId, so
            // these return fixed values.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.report_list_item, null);
            }
            try {
                JSONObject jsonObject = listData.getJSONObject(position);
                String[] row = row(jsonObject);
                ((TextView) convertView.findViewById(R.id.line_num)).setText("" + (position + 1));
                ((TextView) convertView.findViewById(R.id.content_1)).setText(row[0]);
                ((TextView) convertView.findViewById(R.id.content_2)).setText(row[1]);
                // open reads this tag on click, so it is set on every bind, including recycled
                // views.
                convertView.setTag(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }
}
