/*
 * Shows counts grouped by the house attribute that house_type selects, fetched by POST from the
 * report_group_byhouse_type endpoint with the time range, to_date and house_type. A RefreshEvent
 * on the default EventBus sets the time range and to_date, and a radio change sets houseType and a
 * heading; both call getData, whose successful reply replaces listData and refreshes
 * MyListAdapter. houseType is read again when rows are drawn and when one is tapped: it picks the
 * JSON key, house_floor, house_area or house_number, that labels each row and fills the matching
 * extra for ZongshuDetailActivity.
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
import com.hw.juece.activitys.ZongshuDetailActivity;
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
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ReportFragment4#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ReportFragment4 extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    @ViewInject(R.id.total_visitor_num)
    private TextView totalVistorNum;

    @ViewInject(R.id.list_view)
    private ListView listView;

    @ViewInject(R.id.type_group)
    private RadioGroup typeGroup;

    /**
     * Created in onCreateView; the success callback in getData calls notifyDataSetChanged on it.
     */
    private MyListAdapter myListAdapter;

    /**
     * Holds order_result from the latest applied reply; while it is null the adapter reports zero
     * rows.
     */
    private JSONArray listData;

    /** Counts the requests sent, so that only the latest one's reply is applied. */
    private int requests;

    /**
     * Filters sent by getData; time1 and time2 stay null until a RefreshEvent arrives, while
     * to_date and houseType get defaults in onCreateView.
     */
    private String time1
            ,
            time2,
            to_date,
            houseType;

    public ReportFragment4() {
        // Required empty public constructor
    }


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ReportFragment4.
     */
    public static ReportFragment4 newInstance(String param1, String param2) {
        // The parameters travel in a Bundle via setArguments so that onCreate can read them back
        // through getArguments.
        ReportFragment4 fragment = new ReportFragment4();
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

        // Each test reads the event's value rather than the remapped to_date, so "0" becomes "1"
        // and stays there, "1" becomes "3", "5" becomes "2", and other codes pass through
        // unchanged.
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
       View view= inflater.inflate(R.layout.fragment_report_fragment4, container, false);

        // Binds the @ViewInject fields; totalVistorNum, listView and typeGroup are only usable
        // after this.
        ViewUtils.inject(this, view);

        // Defaults for the first load, set before getData because getData reads them; houseType
        // "1" matches the button checked below.
        to_date = "1";
        houseType = "1";
        getData();

        myListAdapter = new MyListAdapter(getActivity());
        listView.setAdapter(myListAdapter);

        // Checked before the listener is attached, so it triggers no onCheckedChanged and no
        // second request; buttons carry String tags equal to the house_type values.
        typeGroup.check(typeGroup.findViewWithTag("1").getId());
        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The tag becomes the house_type filter, and getView and the click handler read it
                // too.
                houseType = (String) group.findViewById(checkedId).getTag();
                // The heading starts with the same text as for "1", so a tag outside "1" to "3"
                // still shows that heading while sending its own house_type.
                String heading = "定金客户楼层分布";
                if (houseType.equals("1"))
                    heading = "定金客户楼层分布";
                if (houseType.equals("2"))
                    heading = "定金客户房型分布";
                if (houseType.equals("3"))
                    heading = "定金客户楼栋分布";
                // The heading is written into the total_visitor_num view, replacing its previous
                // text.
                totalVistorNum.setText(heading);
                getData();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row whose binding threw (its house type's key missing) has no tag and opens
                // nothing.
                JSONObject jsonObject = (JSONObject) view.getTag();
                if (jsonObject == null) return;
                LogUtils.d(jsonObject.toString());
                try {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ZongshuDetailActivity.class);
                    intent.putExtra("time1", time1);
                    intent.putExtra("time2", time2);
                    // All three keys are first set to empty strings, so the detail screen always
                    // receives each of them; only the one matching houseType is then overwritten.
                    intent.putExtra("house_floor", "");
                    intent.putExtra("house_area", "");
                    intent.putExtra("house_number", "");
                    // msg holds the raw value without the unit suffix that getView adds; for
                    // houseType "2" and house_area "90" it is "90".
                    String msg = "";
                    if (houseType.equals("1")) {
                        
                        msg = jsonObject.getString("house_floor");
                        intent.putExtra("house_floor",jsonObject.getString("house_floor"));
                    }
                    if (houseType.equals("2")) {
                        msg = jsonObject.getString("house_area");
                        intent.putExtra("house_area",jsonObject.getString("house_area"));
                    }
                    if (houseType.equals("3")) {
                        msg = jsonObject.getString("house_number");
                        intent.putExtra("house_number",jsonObject.getString("house_number"));
                    }
                    // to_date is forwarded in its mapped form, the same value getData sends.
                    intent.putExtra("to_date", to_date);
                    intent.putExtra("msg", msg);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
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
     * Queries grouped counts for the selected house type and replaces listData only when the
     * server reports success for the latest request; an older request's late reply is dropped.
     */
    private void getData() {
        // Worked example: after three calls the counter is 3, so a late reply from the first or
        // second call, holding 1 or 2, is dropped in onSuccess.
        final int request = ++requests;
        // getHouseName is called unconditionally, so a local user must be present.
        Customer customer = HuawuApplication.getInstance().getLocalUser();
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("ak", UtileTools.md5(Constants.KEY));
        params.addBodyParameter("time1", time1);
        params.addBodyParameter("time2", time2);
        params.addBodyParameter("to_date", to_date);
        // house_type replaces the customer_level filter of the per-user report, and the endpoint
        // differs; the other fields match.
        params.addBodyParameter("house_type", houseType);
        params.addBodyParameter("house_name", customer.getHouseName());
        httpUtils.send(HttpRequest.HttpMethod.POST, Constants.SUPERVISIT_BASE_URL + "report_group_byhouse_type/", params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                LogUtils.d((String) responseInfo.result);
                if (request != requests) return;
                JSONTokener jsonTokener = new JSONTokener((String) responseInfo.result);
                try {
                    // A body that is not a JSON object, or lacks result or msg, throws into the
                    // outer catch and leaves the list as it was.
                    JSONObject results = (JSONObject) jsonTokener.nextValue();
                    String result = results.getString("result");
                    String msg = results.getString("msg");
                    LogUtils.d(msg);
                    if (result.equals(Constants.RESULT_SUCCESS)) {
                        try {

                            // Only the list is replaced; this reply supplies no total, so
                            // totalVistorNum keeps the heading.
                            listData = results.getJSONObject("data").getJSONArray("order_result");
                            myListAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A non-success result keeps the old list and shows the server's msg in an
                        // alert Crouton.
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
                // request still alerts; it returns early only once the fragment has no activity.
                if (getActivity() == null) return;
                Crouton.makeText(getActivity(), "加载失败: " + s, Style.ALERT).show();
            }
        });
    }

    /**
     * A single label shared by all rows and overwritten on each getView call; a houseType outside
     * "1" to "3" leaves the previous row's label in place.
     */
    private String rowLabel = "";

    /**
     * Adapter over the shared listData; rows carry their JSONObject as the view tag because
     * getItem and getItemId return placeholders.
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
            if (convertView == null) {
                // Reuses convertView when the ListView supplies one and inflates report_list_item
                // only for a new row.
                convertView = layoutInflater.inflate(R.layout.report_list_item, null);
            }
            try {
                // Row text follows the current houseType, so the same JSONObject is read through a
                // different key after a radio change.
                JSONObject jsonObject = listData.getJSONObject(position);
                // Each branch reads the key for its house type and appends a unit suffix, for
                // example house_floor "12" followed by its suffix character.
                if(houseType.equals("1")){
                    rowLabel = jsonObject.getString("house_floor")+"层";
                }
                if(houseType.equals("2")){
                    rowLabel = jsonObject.getString("house_area")+"㎡";
                }
                if(houseType.equals("3")){
                    rowLabel = jsonObject.getString("house_number")+"栋";
                }
                ((TextView) convertView.findViewById(R.id.line_num)).setText("" + (position + 1));
                ((TextView) convertView.findViewById(R.id.content_1)).setText(rowLabel);
                ((TextView) convertView.findViewById(R.id.content_2)).setText(jsonObject.getString("nums"));
                // The tag is set only after every read succeeds, so the click handler gets an
                // object that had this house type's key.
                convertView.setTag(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

}
