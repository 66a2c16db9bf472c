/*
 * Shows a server-fetched list of competing housing projects, each row with a check button, lets
 * the user tick exactly two, and opens a comparison screen for them. The constructor registers the
 * fragment as a sticky EventBus subscriber. A RefreshEvent stores the period code and date range,
 * then reloads the list. LoupanAddEvent and LoupanRemoveEvent reload the list with whatever period
 * was stored last. getCompetitorList replaces collectArray, rebuilds selectList and zeroes
 * hasSelectedNum; the adapter and the compare button both read those shared fields. The compare
 * button posts the two chosen rows as a sticky CompareHouseEvent and then starts
 * CompareResultActivity.
 */
package com.hw.juece.activitys.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.hw.juece.Constants;
import com.hw.juece.HuawuApplication;
import com.hw.juece.R;
import com.hw.juece.activitys.CompareResultActivity;
import com.hw.juece.event.CompareHouseEvent;
import com.hw.juece.event.HouseDealDetailEvent;
import com.hw.juece.event.HouseDealEvent;
import com.hw.juece.event.LoupanAddEvent;
import com.hw.juece.event.LoupanRemoveEvent;
import com.hw.juece.event.RefreshEvent;
import com.hw.juece.gson.Customer;
import com.hw.juece.utils.DialogTool;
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

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Competitor4Fragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;

    //控件
    @ViewInject(R.id.collect_listView)
    private ListView collectListView;
    @ViewInject(R.id.compare_btn)
    private Button compareBtn;
    /**
     * Rows from the last successful list response, or null before the first one; the adapter
     * reports zero rows while it is null.
     */
    private JSONArray collectArray;
    private CompetitorAdapter competitorAdapter;
    private OnFragmentInteractionListener mListener;

    private String houseId,houseName;
    /**
     * Parallel to collectArray by index: entry i is true when row i is ticked. It is rebuilt as
     * all false on every successful load.
     */
    private ArrayList<Boolean> selectList;
    /**
     * Number of true entries in selectList. The row click handler keeps it between 0 and 2, and a
     * successful reload resets it to 0.
     */
    private int hasSelectedNum=0;
    private int selectPosition=0;
    /**
     * type is the to_date code sent to the server. The compare button treats "4" as a custom range
     * that keeps time1/time2 from the RefreshEvent, and "1", "2" and "3" as one, three and six
     * months back from today.
     */
    private String time1,time2,type;
    private boolean firstLoad=true;
    View oldView=null;


    public Competitor4Fragment() {
        // Registering sticky in the constructor delivers the latest sticky event of each
        // subscribed type at once. A RefreshEvent posted earlier therefore sets the period and
        // triggers a load before any view exists. The matching unregister is in onDestroy.
        EventBus.getDefault().registerSticky(this);
    }


    /**
     * Adding or removing a project reloads the list with the current type and time fields.
     */
    public void onEventMainThread(LoupanAddEvent event){
        getCompetitorList();
    }

    public void onEventMainThread(LoupanRemoveEvent event){
        getCompetitorList();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Stores the period first, because getCompetitorList reads these fields when it builds the
     * request.
     */
    public void onEventMainThread(RefreshEvent event){
        type=event.getToDate();
        time1=event.getTime1();
        time2=event.getTime2();
        getCompetitorList();
    }


    /**
     * Puts the parameters in the arguments bundle so they survive fragment recreation; onCreate
     * reads them back.
     */
    public static Competitor4Fragment newInstance(String param1, String param2) {
        Competitor4Fragment fragment = new Competitor4Fragment();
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
        View view = inflater.inflate(R.layout.fragment_competitor4, container, false);
        // Fills the @ViewInject fields from the inflated view, so it must run before
        // collectListView and compareBtn are used below.
        ViewUtils.inject(this,view);
        competitorAdapter = new CompetitorAdapter(getContext());
        collectListView.setAdapter(competitorAdapter);
        compareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only exactly two ticks proceed. Zero, one or, in principle, more show the prompt
                // dialog instead.
                if(hasSelectedNum!=2){
                    DialogTool.createMessageDialog(getContext(),"","请选择两个楼盘进行比较","我知道了",null,-1).show();
                }else {
                    try {
                        boolean first=true;
                        JSONObject firstItem=null;
                        JSONObject secondItem=null;
                        // Scans in list order, so the lower-index ticked row becomes firstItem and
                        // the higher one becomes secondItem.
                        for(int i=0;i<selectList.size();i++){
                            if(selectList.get(i)){
                                if(first){
                                    firstItem=collectArray.getJSONObject(i);
                                    first=false;
                                }else {
                                    secondItem=collectArray.getJSONObject(i);
                                }
                            }
                        }
                        Intent intent=new Intent();
                        intent.setClass(getContext(), CompareResultActivity.class);
                        CompareHouseEvent event=new CompareHouseEvent();
                        event.setFirstHouse(firstItem);
                        event.setSecondHouse(secondItem);
                        event.setType(type);
                        // The event is posted before time1/time2 are set on it below; those
                        // setters change this same object.
                        EventBus.getDefault().postSticky(event);
                        // If type is null, this equals call throws. The catch block prints the
                        // stack trace and no activity starts, although the event has already been
                        // posted.
                        if(!type.equals("4")){
                            Date date=new Date();
                            Calendar ca = Calendar.getInstance();
                            ca.setTime(date);
                            // time2 is today as yyyy-MM-dd.
                            time2=getTime(date);
                            // A type other than "1"–"4" leaves add at 0, so time1 equals time2.
                            int add=0;
                            if(type.equals("1"))
                                add=-1;
                            if(type.equals("2"))
                                add=-3;
                            if(type.equals("3"))
                                add=-6;
                            // Calendar clamps the day of month. With type "2" on the 31st of May,
                            // time1 becomes the last day of February.
                            ca.add(Calendar.MONTH,add);
                            time1=getTime(ca.getTime());
                        }
                        event.setTime1(time1);
                        event.setTime2(time2);
                        startActivity(intent);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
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
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the listener reference on detach so the fragment no longer calls into the host.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    //请求竞品列表数据
    private void getCompetitorList(){
        HttpUtils httpUtils = new HttpUtils();
        Customer user= HuawuApplication.getInstance().getLocalUser();
        RequestParams params=new RequestParams();
        // ak is the MD5 of Constants.KEY joined to the period code. A null type is concatenated as
        // the text "null".
        params.addBodyParameter("ak", UtileTools.md5(Constants.KEY+type));
        params.addBodyParameter("to_date",type);
        // Reads the user id from the application's local user; the empty-string prefix turns it
        // into text.
        params.addBodyParameter("registration_id",""+user.getId());
        params.addBodyParameter("time1",time1);
        params.addBodyParameter("time2",time2);
        // The response body is treated as a JSON object with result, msg and data fields. A failed
        // request is only logged.
        httpUtils.send(HttpRequest.HttpMethod.POST, Constants.BASE_URL + "competing_house_list/", params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> objectResponseInfo) {
                LogUtils.d((String) objectResponseInfo.result);
                JSONTokener jsonTokener = new JSONTokener((String) objectResponseInfo.result);
                JSONObject jsonObject = null;
                try {
                    jsonObject = (JSONObject) jsonTokener.nextValue();
                    String result = jsonObject.getString("result");
                    String msg = jsonObject.getString("msg");
                    // Any non-success result only logs msg, so the list and selections stay as
                    // they were.
                    if (result.equals(Constants.RESULT_SUCCESS)) {
                        collectArray=jsonObject.getJSONArray("data");
                        // A fresh list of the same length, all false, so ticks from the previous
                        // data never point at new rows.
                        selectList=new ArrayList<>();
                        for(int i=0;i<collectArray.length();i++){
                            selectList.add(false);
                        }
                        // The adapter reads collectArray and selectList directly, so both must be
                        // replaced before this refresh.
                        competitorAdapter.notifyDataSetChanged();
                        hasSelectedNum=0;
                    } else {
                        LogUtils.d(msg);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.d(s);
            }
        });
    }

    /**
     * Posts a sticky HouseDealEvent holding the data object for houseId and period type. The
     * parameter shadows the type field.
     */
    private void getHouseDeal(String type){
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params=new RequestParams();
        params.addBodyParameter("ak", UtileTools.md5(Constants.KEY+type));
        params.addBodyParameter("to_date",type);
        params.addBodyParameter("house_id",houseId);
        httpUtils.send(HttpRequest.HttpMethod.POST, Constants.BASE_URL + "get_house_deal/", params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> objectResponseInfo) {
                JSONTokener jsonTokener = new JSONTokener((String) objectResponseInfo.result);
                JSONObject jsonObject = null;
                try {
                    jsonObject = (JSONObject) jsonTokener.nextValue();
                    String result = jsonObject.getString("result");
                    String msg = jsonObject.getString("msg");
                    LogUtils.d((String) objectResponseInfo.result);
                    if (result.equals(Constants.RESULT_SUCCESS)) {
                        HouseDealEvent event=new HouseDealEvent();
                        event.setData(jsonObject.getJSONObject("data"));
                        EventBus.getDefault().postSticky(event);
                    } else {
                        LogUtils.d(msg);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.d(s);
            }
        });
    }

    /**
     * Same request shape as getHouseDeal against a different endpoint. The data array is posted as
     * a sticky HouseDealDetailEvent.
     */
    private void getHouseDealDetail(String type){
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params=new RequestParams();
        params.addBodyParameter("ak", UtileTools.md5(Constants.KEY+type));
        params.addBodyParameter("to_date",type);
        params.addBodyParameter("house_id",houseId);
        httpUtils.send(HttpRequest.HttpMethod.POST, Constants.BASE_URL + "house_deal_detail/", params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> objectResponseInfo) {
                JSONTokener jsonTokener = new JSONTokener((String) objectResponseInfo.result);
                JSONObject jsonObject = null;
                try {
                    jsonObject = (JSONObject) jsonTokener.nextValue();
                    String result = jsonObject.getString("result");
                    String msg = jsonObject.getString("msg");
                    LogUtils.d((String) objectResponseInfo.result);
                    if (result.equals(Constants.RESULT_SUCCESS)) {
                        HouseDealDetailEvent event=new HouseDealDetailEvent();
                        event.setDataArray(jsonObject.getJSONArray("data"));
                        EventBus.getDefault().postSticky(event);
                    } else {
                        LogUtils.d(msg);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.d(s);
            }
        });
    }

    /**
     * Formats a date as yyyy-MM-dd, for example a date in March 2015 on day 7 becomes
     * "2015-03-07". A new formatter is built on each call because SimpleDateFormat is not
     * thread-safe.
     */
    public static String getTime(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd");
        return formatter.format(date);
    }


    /**
     * Inner adapter with no data of its own. It draws rows from the fragment's collectArray and
     * selectList and changes hasSelectedNum when a check button is clicked.
     */
    class CompetitorAdapter extends BaseAdapter{
        private Context mContext;
        private LayoutInflater mLayoutInflater;
        CompetitorAdapter(Context context){
            this.mContext=context;
            mLayoutInflater=LayoutInflater.from(context);
        }
        public int getCount() {
            // Guards the null array before the first successful load; an empty array gives the
            // same 0.
            if(collectArray==null || collectArray.length()==0){
                return 0;
            }
            return collectArray.length();
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId return placeholders; rows are drawn straight from collectArray
            // by position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
        public View getView(final int position, View convertView, ViewGroup parent) {
            if(convertView==null){
                // Inflates a row only when no recycled view is offered; otherwise the old row is
                // rebound below.
                convertView =  mLayoutInflater.inflate(R.layout.competitor_list_item_with_select,null);
            }
            try {
                JSONObject tem=collectArray.getJSONObject(position);

                // A zf of exactly 1 picks the rising-price background; any other number picks the
                // falling one.
                if(tem.getInt("zf")==1){
                    ((TextView)convertView.findViewById(R.id.price)).setBackground(getResources().getDrawable(R.drawable.price_up));
                }else {
                    ((TextView)convertView.findViewById(R.id.price)).setBackground(getResources().getDrawable(R.drawable.price_down));
                }
                // Visibility and name styling are set on every bind because a recycled row may
                // carry another row's state.
                convertView.findViewById(R.id.num).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.price).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.danwei).setVisibility(View.VISIBLE);
                ((TextView)convertView.findViewById(R.id.name)).setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
                ((TextView)convertView.findViewById(R.id.name)).setTextColor(getResources().getColor(R.color.black));
                ((TextView)convertView.findViewById(R.id.name)).setText(tem.getString("house_name"));
                ((TextView)convertView.findViewById(R.id.num)).setText(tem.getString("house_count"));
                ((TextView)convertView.findViewById(R.id.price)).setText("¥"+tem.getString("bl"));


                // The check state is restored from selectList, so a recycled row never shows
                // another row's tick.
                if(selectList.get(position)){
                    ((Button)convertView.findViewById(R.id.check_btn)).setSelected(true);
                }else {
                    ((Button)convertView.findViewById(R.id.check_btn)).setSelected(false);
                }

                ((Button)convertView.findViewById(R.id.check_btn)).setTag(tem);
                ((Button)convertView.findViewById(R.id.check_btn)).setTag(R.id.district_position,position);
                ((Button)convertView.findViewById(R.id.check_btn)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicking a ticked row always unticks it. An unticked row is ticked only
                        // while fewer than two are ticked; with two already ticked, a third click
                        // shows the error dialog and changes nothing.
                        int p=(int)v.getTag(R.id.district_position);
                        if(selectList.get(p)){
                            selectList.set(p,false);
                            v.setSelected(false);
                            hasSelectedNum--;
                        }else if(hasSelectedNum<2){
                            selectList.set(p,true);
                            v.setSelected(true);
                            hasSelectedNum++;
                        }else {
                            DialogTool.createMessageDialog(getContext(),"错误","只能选择两个竞品进行比较","我知道了",null,-1).show();
                        }
                    }
                });

                // The row's JSON object is also stored as the row view's plain tag.
                convertView.setTag(tem);
                if(firstLoad){
                    firstLoad=false;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return convertView;
        }
    }
}
