/*
 * Displays market figures for a chosen area in three switchable panels (price, transactions and
 * supply), loading them from four POST endpoints. Filter state lives in string fields: area and
 * filter ids arrive through EventBus events, and a house-type popup sets the two type ids. Each
 * RefreshEvent or popup pick ends in getData, which sends all four requests with one shared
 * RequestParams and writes each JSON reply into injected TextViews. Some rank rows keep their JSON
 * object as a view tag, which handleDetailListener reads to open MarketingDetailActivity. The
 * fragment registers with EventBus in onCreate and unregisters in onDestroy.
 */
package com.hw.juece.activitys.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.hw.juece.Constants;
import com.hw.juece.R;
import com.hw.juece.activitys.MarketingDetailActivity;
import com.hw.juece.event.RefreshEvent;
import com.hw.juece.event.SelectAreaFinishedEvent;
import com.hw.juece.utils.ScreenUtils;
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
import com.okry.ppw.PointerPopupWindow;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Shows market statistics for the selected area.
 * Use the {@link MarketingFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MarketingFragment extends Fragment {
    /**
     * Bundle keys for the three display names that newInstance stores and onCreate reads back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    /**
     * Display names from the arguments; in this class they only set label texts in onCreateView
     * and are not put into any request.
     */
    private String areaName;
    private String loopName;
    private String squareName;

    /**
     * Popup that holds the house-type buttons; it is built in onCreateView and closed by the
     * button listener after each pick.
     */
    private PointerPopupWindow pop;

    /**
     * Read only by onButtonPressed, which skips the call while it is null, and reset to null in
     * onDetach.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Filter ids sent as request body fields. Each starts as "0" until a SelectAreaFinishedEvent
     * or RefreshEvent replaces it.
     */
    private String district_id = "0";
    private String plate_id = "0";
    private String loop_id = "0";
    /**
     * Sent to the server under the name area_type_id, not under its own name.
     */
    private String volume_rate_id = "0";
    private String house_type_id = "0";

    private String district_name="全市";
    private String plate_name="全区";
    private String loop_name="";
    /**
     * Sent as total_price_type_id; both events overwrite it through getMoneySquare.
     */
    private String money_square="0";
    private String volume_name="";
    private String money_name="";
    /**
     * The two type ids encode the popup choice together; the starting pair "1" and "0" is what tag
     * 1 produces, matching the button preselected in onCreateView.
     */
    private String house_type_plus_id = "1";
    /**
     * time1 and time2 stay null until a RefreshEvent arrives; they are sent with every request and
     * also passed to the detail screen.
     */
    private String time1;
    private String time2;
    /**
     * Enters both the to_date body field and the ak signature, so changing it changes the
     * signature; it is also passed to the detail screen.
     */
    private String to_date = "1";
    /**
     * Price panel: first-hand (f_) and second-hand (s_) maximum, minimum and average prices,
     * filled from marketing_price.
     */
    @ViewInject(R.id.label_7_1_1)
    private TextView f_max_price;
    @ViewInject(R.id.label_7_2_1)
    private TextView s_max_price;
    @ViewInject(R.id.label_8_1_1)
    private TextView f_min_price;
    @ViewInject(R.id.label_8_2_1)
    private TextView s_min_price;
    @ViewInject(R.id.label_9_1_1)
    private TextView f_avg_price;
    @ViewInject(R.id.label_9_2_1)
    private TextView s_avg_price;
    /**
     * Names of the houses at the price extremes; the price callback prefixes each with a fixed
     * label.
     */
    @ViewInject(R.id.label_7_1)
    private TextView f_max_price_house_name;
    @ViewInject(R.id.label_7_3)
    private TextView s_max_price_house_name;
    @ViewInject(R.id.label_8_1)
    private TextView f_min_price_house_name;
    @ViewInject(R.id.label_8_3)
    private TextView s_min_price_house_name;
    /**
     * Price rank rows: house_name1-3 with single_price1-3 and label_10_5 to label_12_5 for
     * first-hand; shouse_name1-3 with ssingle_price1-3 and label_13_5 to label_15_5 for
     * second-hand.
     */
    @ViewInject(R.id.label_10_1)
    private TextView house_name1;
    @ViewInject(R.id.label_11_1)
    private TextView house_name2;
    @ViewInject(R.id.label_12_1)
    private TextView house_name3;
    @ViewInject(R.id.label_13_1)
    private TextView shouse_name1;
    @ViewInject(R.id.label_14_1)
    private TextView shouse_name2;
    @ViewInject(R.id.label_15_1)
    private TextView shouse_name3;
    /**
     * These labels receive each rank entry's sale_count, not a price.
     */
    @ViewInject(R.id.label_10_2)
    private TextView single_price1;
    @ViewInject(R.id.label_11_2)
    private TextView single_price2;
    @ViewInject(R.id.label_12_2)
    private TextView single_price3;
    @ViewInject(R.id.label_13_2)
    private TextView ssingle_price1;
    @ViewInject(R.id.label_14_2)
    private TextView ssingle_price2;
    @ViewInject(R.id.label_15_2)
    private TextView ssingle_price3;
    /**
     * Headline figures from marketing_head. Field names differ from the keys they show:
     * chengjiaoNum shows avg_house_count, fashengNum shows selling_rate.
     */
    @ViewInject(R.id.zaishou_num)
    private TextView zaishouNum;
    @ViewInject(R.id.chengjiao_num)
    private TextView chengjiaoNum;
    @ViewInject(R.id.fasheng_num)
    private TextView fashengNum;
    @ViewInject(R.id.chengjiao_area)
    private TextView chengjiaoArea;
    @ViewInject(R.id.chengjiao_total)
    private TextView chengjiaoTotal;
    @ViewInject(R.id.chengjiao_avg)
    private TextView chengjiaoAvg;
    /**
     * First- and second-hand sale_count totals from marketing_count.
     */
    @ViewInject(R.id.label_17_1_1)
    private TextView yishouNum;
    @ViewInject(R.id.label_17_2_1)
    private TextView ershouNum;
    /**
     * Count rank rows: house_name4-6 with label_18_5 to label_20_5 (sale_count) and house_count1-3
     * (avg_total_price) for first-hand; shouse_name4-6 with label_21_5 to label_23_5 and
     * house_count4-6 for second-hand.
     */
    @ViewInject(R.id.label_18_1)
    private TextView house_name4;
    @ViewInject(R.id.label_19_1)
    private TextView house_name5;
    @ViewInject(R.id.label_20_1)
    private TextView house_name6;
    @ViewInject(R.id.label_21_1)
    private TextView shouse_name4;
    @ViewInject(R.id.label_22_1)
    private TextView shouse_name5;
    @ViewInject(R.id.label_10_5)
    private TextView label_10_5;

    @ViewInject(R.id.label_11_5)
    private TextView label_11_5;

    @ViewInject(R.id.label_12_5)
    private TextView label_12_5;

    @ViewInject(R.id.label_13_5)
    private TextView label_13_5;

    @ViewInject(R.id.label_14_5)
    private TextView label_14_5;

    @ViewInject(R.id.label_15_5)
    private TextView label_15_5;

    @ViewInject(R.id.label_18_5)
    private TextView label_18_5;

    @ViewInject(R.id.label_19_5)
    private TextView label_19_5;

    @ViewInject(R.id.label_20_5)
    private TextView label_20_5;

    @ViewInject(R.id.label_21_5)
    private TextView label_21_5;

    @ViewInject(R.id.label_22_5)
    private TextView label_22_5;

    @ViewInject(R.id.label_23_5)
    private TextView label_23_5;

    @ViewInject(R.id.label_23_1)
    private TextView shouse_name6;
    @ViewInject(R.id.label_18_2)
    private TextView house_count1;
    @ViewInject(R.id.label_19_2)
    private TextView house_count2;
    @ViewInject(R.id.label_20_2)
    private TextView house_count3;
    @ViewInject(R.id.label_21_2)
    private TextView house_count4;
    @ViewInject(R.id.label_22_2)
    private TextView house_count5;
    @ViewInject(R.id.label_23_2)
    private TextView house_count6;
    /**
     * Supply panel from marketing_supply: label_24_1_1 holds stock_area, label_24_2_1 stock_count,
     * and rows 25 to 27 hold stock_rank names (_1) and stock counts (_2).
     */
    @ViewInject(R.id.label_24_1_1)
    private TextView label_24_1_1;
    @ViewInject(R.id.label_24_2_1)
    private TextView label_24_2_1;
    @ViewInject(R.id.label_25_1)
    private TextView label_25_1;
    @ViewInject(R.id.label_26_1)
    private TextView label_26_1;
    @ViewInject(R.id.label_27_1)
    private TextView label_27_1;
    @ViewInject(R.id.label_25_2)
    private TextView label_25_2;
    @ViewInject(R.id.label_26_2)
    private TextView label_26_2;
    @ViewInject(R.id.label_27_2)
    private TextView label_27_2;
    /**
     * Selects which of the three panels is visible.
     */
    @ViewInject(R.id.land_radio)
    private RadioGroup radioGroup;
    /**
     * Shows loopName; tapping it finishes the hosting activity.
     */
    @ViewInject(R.id.plate_name)
    private TextView plateName;
    @ViewInject(R.id.district_name)
    private TextView districtName;

    /**
     * Shows squareName, or is made invisible when there is none.
     */
    @ViewInject(R.id.content_name)
    private TextView contentName;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param areaName Area name, district and plate.
     * @param loopName Loop name.
     * @param squareName Name of the price or area filter.
     * @return A new instance of fragment MarketingFragment.
     */
    public static MarketingFragment newInstance(String areaName, String loopName,String squareName) {
        // Arguments go through a Bundle because the system re-creates fragments with the empty
        // constructor and then restores the arguments.
        MarketingFragment fragment = new MarketingFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, areaName);
        args.putString(ARG_PARAM2, loopName);
        args.putString(ARG_PARAM3, squareName);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework uses this constructor on re-creation, so any state must come from the
     * arguments.
     */
    public MarketingFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the three names stay null, so onCreateView hides the plate and content
        // labels and sets the district label to null, which a TextView shows as empty.
        if (getArguments() != null) {
            areaName = getArguments().getString(ARG_PARAM1);
            loopName = getArguments().getString(ARG_PARAM2);
            squareName = getArguments().getString(ARG_PARAM3);
        }
        // registerSticky also hands over the last sticky-posted event of each subscribed type at
        // once. So a RefreshEvent or SelectAreaFinishedEvent posted as sticky before this fragment
        // existed still reaches it. onDestroy must unregister to balance this call.
        EventBus.getDefault().registerSticky(this);
    }
    /**
     * Popup content whose ten buttons carry the string tags "1" to "10"; the listener and loops
     * below find them by these tags.
     */
    private View houseTypeView;

    /**
     * Shows the current house-type text and opens the popup when tapped.
     */
    @ViewInject(R.id.houseType)
    private TextView houseType;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_marketing, container, false);
        // Fills every @ViewInject field from the inflated view; each field use below depends on
        // this running first.
        ViewUtils.inject(this,view);
        // The district label always shows areaName, whatever its value.
        districtName.setText(areaName);
        // An empty or 全部 loop name removes the plate label from the layout (GONE). The same check
        // on squareName only hides contentName (INVISIBLE), so that label keeps its space.
        if(!TextUtils.isEmpty(loopName)&&!loopName.equals("全部")){
            plateName.setText(loopName);
        }else {
            plateName.setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(squareName)&&!squareName.equals("全部")){
            contentName.setText(squareName);
        }else {
            contentName.setVisibility(View.INVISIBLE);
        }
        plateName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // At any time one panel is VISIBLE and the other two INVISIBLE, so they keep their size
        // but are not drawn. getView() returns the view built here, which exists once onCreateView
        // has returned.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.radio_price:
                        getView().findViewById(R.id.marketing_price_layout).setVisibility(View.VISIBLE);
                        getView().findViewById(R.id.marketing_chengjiao_layout).setVisibility(View.INVISIBLE);
                        getView().findViewById(R.id.marketing_gongying_layout).setVisibility(View.INVISIBLE);
                        break;
                    case R.id.radio_chengjiao:
                        getView().findViewById(R.id.marketing_price_layout).setVisibility(View.INVISIBLE);
                        getView().findViewById(R.id.marketing_chengjiao_layout).setVisibility(View.VISIBLE);
                        getView().findViewById(R.id.marketing_gongying_layout).setVisibility(View.INVISIBLE);

                        break;
                    case R.id.radio_gongying:
                        getView().findViewById(R.id.marketing_price_layout).setVisibility(View.INVISIBLE);
                        getView().findViewById(R.id.marketing_gongying_layout).setVisibility(View.VISIBLE);
                        getView().findViewById(R.id.marketing_chengjiao_layout).setVisibility(View.INVISIBLE);

                        break;
                }

            }
        });
        // Inflated without a parent because the popup, not this fragment's layout, will host it.
        houseTypeView = getActivity().getLayoutInflater().inflate(R.layout.market_house_type_view, null);
        ((Button)houseTypeView.findViewWithTag("1")).setSelected(true);
        // One listener shared by all ten buttons. It clears the selected state of tags 1 to 10,
        // selects the tapped button, maps its tag to the two type ids and a label, then closes the
        // popup and reloads.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Bound 11 covers exactly tags 1 to 10, the same range the listener is attached to
                // below.
                for (int i = 1; i < 11; i++) {
                    houseTypeView.findViewWithTag("" + i).setSelected(false);
                }
                v.setSelected(true);
                // Tags 1-4 pick a usage category, 6-10 a building type, 5 clears both
                int index = Integer.parseInt((String)v.getTag());
                if (index==5)
                {
                    house_type_plus_id = "0";
                    house_type_id = "0";
                }
                // Usage tags reuse the tag as the id: tag 3 gives house_type_plus_id "3" and
                // house_type_id "0".
                if (index>0 && index<=4)
                {
                    house_type_id = "0";
                    house_type_plus_id = index+"";
                }
                // Building-type tags map to fixed ids, 6 to "1", 7 to "11", 8 to "2", 9 to "3" and
                // 10 to "5", and reset house_type_plus_id to "0". At most one of the two ids is
                // non-zero; after tag 5 both are "0".
                if (index==7)
                {
                    house_type_id = "11";
                    house_type_plus_id = "0";
                }
                if (index==6)
                {
                    house_type_id = "1";
                    house_type_plus_id = "0";
                }
                if (index==8)
                {
                    house_type_id = "2";
                    house_type_plus_id = "0";
                }
                if (index==9)
                {
                    house_type_id = "3";
                    house_type_plus_id = "0";

                }
                if (index==10)
                {
                    house_type_id = "5";
                    house_type_plus_id = "0";
                }
                // Picks only the label text; the ids were set above, so a change to one mapping
                // needs the other changed too.
                String type = "";
                switch (index)
                {
                    case 1:
                        type="住宅";
                        break;
                    case 2:
                        type="商业";
                        break;
                    case 3:
                        type="办公";
                        break;
                    case 4:
                        type="酒店式公寓";
                        break;
                    case 5:
                        type="全部";
                        break;
                    case 6:
                        type="公寓";
                        break;
                    case 7:
                        type="别墅";
                        break;
                    case 8:
                        type="联排";
                        break;
                    case 9:
                        type="独栋";
                        break;
                    case 10:
                        type="双拼";
                        break;
                }
                // getData runs after the ids are set, so the reload already uses this pick.
                houseType.setText(type);
                pop.dismiss();
                getData();
            }
        };
        // Attaches the shared listener to each tagged button; a button without one of these tags
        // would stay inert.
        for (int i =1;i<11;i++)
        {
            houseTypeView.findViewWithTag(""+i).setOnClickListener(onClickListener);
        }
        // Popup as wide as the screen; AUTO_OFFSET lets the library shift it so the pointer lines
        // up with the anchor.
        pop = new PointerPopupWindow(getActivity(), ScreenUtils.getScreenWidth(getActivity()));
        pop.setContentView(houseTypeView);
        pop.setAlignMode(PointerPopupWindow.AlignMode.AUTO_OFFSET);
        pop.setPointerImageRes(R.drawable.ic_popup_pointer);

        houseType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Anchors the popup to the tapped label, with its pointer image aimed at it.
                pop.showAsPointer(v);
            }
        });
        return view;
    }

    /**
     * Forwards the Uri to the listener only when one is set.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Only calls through to the superclass; mListener is not set here.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Callback for interaction events from this fragment.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }
    /**
     * Only stores the area filters and does not call getData, so they apply on the next
     * RefreshEvent or popup pick. A RefreshEvent also overwrites these same fields with its own
     * values before loading.
     */
    public void onEventMainThread(SelectAreaFinishedEvent event) {
        district_id = event.getDistrictId();
        plate_id = event.getPlateId();
        loop_id = event.getLoopId();
        money_square = event.getMoneySquare();
        volume_rate_id = event.getVolumeRateId();
        plate_name = event.getPlateName();

    }

    /**
     * Sends four POST requests in a row through one HttpUtils and one RequestParams. The replies
     * arrive independently, and each callback updates only its own panel, so one failed request
     * leaves the other panels filled.
     */
    private void getData()
    {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        // ak is the MD5 of Constants.KEY followed by to_date; with the default to_date "1" this is
        // the MD5 of KEY plus "1".
        params.addBodyParameter("ak", UtileTools.md5(Constants.KEY + to_date));
        params.addBodyParameter("time1", time1);
        params.addBodyParameter("time2", time2);
        params.addBodyParameter("to_date", to_date);
        params.addBodyParameter("plate_id", plate_id);
        params.addBodyParameter("district_id", district_id);
        params.addBodyParameter("house_type_id", house_type_id);
        params.addBodyParameter("house_type_plus_id", house_type_plus_id);
        params.addBodyParameter("loop_id", loop_id);
        // money_square and volume_rate_id go out under the server's names total_price_type_id and
        // area_type_id.
        params.addBodyParameter("total_price_type_id", money_square);
        params.addBodyParameter("area_type_id", volume_rate_id);
        // marketing_head feeds the transaction panel's headline figures.
        httpUtils.send(HttpRequest.HttpMethod.POST, Constants.BASE_URL +"marketing_head/", params, new RequestCallBack<Object>() {

            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                // The callback is typed Object, so the body is cast to String; any parse error or
                // missing key falls into the catch and leaves the labels unchanged.
                LogUtils.d((String) responseInfo.result);
                JSONTokener tokener = new JSONTokener((String) responseInfo.result);
                try {
                    JSONObject result = (JSONObject) tokener.nextValue();
                    // getString and getJSONObject throw on a missing key, so a reply lacking
                    // result, msg or data changes nothing on screen.
                    String success = result.getString("result");
                    String msg = result.getString("msg");
                    JSONObject data  = result.getJSONObject("data");

                    // Labels change only when result equals Constants.RESULT_SUCCESS; other
                    // replies are dropped without a message.
                    if (success.equals(Constants.RESULT_SUCCESS))
                    {

                        zaishouNum.setText(data.getString("house_count"));
                        chengjiaoNum.setText(data.getString("avg_house_count"));
                        fashengNum.setText(data.getString("selling_rate"));
                        chengjiaoArea.setText(data.getString("sum_area"));
                        chengjiaoTotal.setText(data.getString("sum_total_price"));
                        chengjiaoAvg.setText(data.getString("avg_price"));


                    }
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.d(error.toString());
                LogUtils.d(msg);
                // Uses getActivity(), so the alert is tied to whichever activity currently hosts
                // this fragment; once the fragment has detached there is none and nothing shows.
                if (getActivity() == null) return;
                Crouton.makeText(getActivity(), "加载失败: " + msg, Style.ALERT).show();
            }
        });

        // marketing_price feeds the price panel: first_house and second_house each give max, min
        // and average prices plus a price_rank list.
        httpUtils.send(HttpRequest.HttpMethod.POST, Constants.BASE_URL +"marketing_price/", params, new RequestCallBack<Object>() {

            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                LogUtils.d((String) responseInfo.result);

                JSONTokener tokener = new JSONTokener((String) responseInfo.result);
                try {
                    JSONObject result = (JSONObject) tokener.nextValue();
                    String success = result.getString("result");
                    String msg = result.getString("msg");
                    JSONObject data  = result.getJSONObject("data");

                    if (success.equals(Constants.RESULT_SUCCESS))
                    {
                        JSONObject firstData = data.getJSONObject("first_house");
                        JSONObject secondData = data.getJSONObject("second_house");
                        f_max_price.setText(firstData.getString("max_price"));
                        s_max_price.setText(secondData.getString("max_price"));
                        f_min_price.setText(firstData.getString("min_price"));
                        s_min_price.setText(secondData.getString("min_price"));
                        f_avg_price.setText(firstData.getString("avg_price"));
                        s_avg_price.setText(secondData.getString("avg_price"));
                        // Each house-name label gets a fixed text prefix ending in a separator
                        // before the name.
                        f_max_price_house_name.setText("单套最高 |"+firstData.getString("max_price_house_name"));
                        s_max_price_house_name.setText("单套最高 |"+secondData.getString("max_price_house_name"));
                        f_min_price_house_name.setText("单套最低 |"+firstData.getString("min_price_house_name"));
                        s_min_price_house_name.setText("单套最低 |"+secondData.getString("min_price_house_name"));
                        JSONArray firstRank = firstData.getJSONArray("price_rank");
                        // The three first-hand rank slots are blanked before filling, and their
                        // taps cleared. With only two entries, the third row shows empty text
                        // rather than a value from an earlier request, and opens nothing.
                        if(firstRank!=null){
                            house_name1.setText("");
                            house_name2.setText("");
                            house_name3.setText("");
                            house_name1.setOnClickListener(null);
                            house_name2.setOnClickListener(null);
                            house_name3.setOnClickListener(null);
                            single_price1.setText("");
                            single_price2.setText("");
                            single_price3.setText("");
                            label_10_5.setText("");
                            label_11_5.setText("");
                            label_12_5.setText("");

                            if(firstRank.length()>0) {
                                // A filled first-hand row keeps its JSON object as the view tag,
                                // from which handleDetailListener reads house_id and house_name.
                                // Clearing and then setting the listener leaves just
                                // handleDetailListener attached. For a price_rank of length 2,
                                // rows 1 and 2 are filled and row 3 stays blank.
                                JSONObject tem  = firstRank.getJSONObject(0);
                                house_name1.setText(tem.getString("house_name"));
                                house_name1.setClickable(true);
                                house_name1.setOnClickListener(null);
                                house_name1.setTag(tem);
                                house_name1.setOnClickListener(handleDetailListener);
                                // single_price1 gets the entry's sale_count and label_10_5 its
                                // avg_total_price.
                                single_price1.setText(tem.getString("sale_count"));
                                label_10_5.setText(tem.getString("avg_total_price"));
                            }
                            if(firstRank.length()>1) {
                                JSONObject tem  = firstRank.getJSONObject(1);
                                house_name2.setText(tem.getString("house_name"));
                                house_name2.setClickable(true);
                                house_name2.setOnClickListener(null);
                                house_name2.setTag(tem);
                                house_name2.setOnClickListener(handleDetailListener);
                                single_price2.setText(tem.getString("sale_count"));
                                label_11_5.setText(tem.getString("avg_total_price"));

                            }
                            if(firstRank.length()>2) {
                                JSONObject tem  = firstRank.getJSONObject(2);
                                house_name3.setText(tem.getString("house_name"));
                                house_name3.setClickable(true);
                                house_name3.setOnClickListener(null);
                                house_name3.setTag(tem);
                                house_name3.setOnClickListener(handleDetailListener);
                                single_price3.setText(tem.getString("sale_count"));
                                label_12_5.setText( tem.getString("avg_total_price"));

                            }

                        }
                        // Second-hand rows get text only: no tag or click listener is set on
                        // shouse_name1-3 here.
                        JSONArray secondRank = secondData.getJSONArray("price_rank");
                        // The second-hand slots are blanked the same way.
                        if(secondRank!=null){
                            shouse_name1.setText("");
                            shouse_name2.setText("");
                            shouse_name3.setText("");
                            ssingle_price1.setText("");
                            ssingle_price2.setText("");
                            ssingle_price3.setText("");
                            label_13_5.setText("");
                            label_14_5.setText("");
                            label_15_5.setText("");
                            if(secondRank.length()>0) {
                                JSONObject tem  = secondRank.getJSONObject(0);
                                shouse_name1.setText(tem.getString("house_name"));
                                ssingle_price1.setText(tem.getString("sale_count"));
                                label_13_5.setText(tem.getString("avg_total_price"));

                            }
                            if(secondRank.length()>1) {
                                JSONObject tem  = secondRank.getJSONObject(1);
                                shouse_name2.setText(tem.getString("house_name"));
                                ssingle_price2.setText(tem.getString("sale_count"));
                                label_14_5.setText( tem.getString("avg_total_price"));

                            }
                            if(secondRank.length()>2) {
                                JSONObject tem  = secondRank.getJSONObject(2);
                                shouse_name3.setText(tem.getString("house_name"));
                                ssingle_price3.setText(tem.getString("sale_count"));
                                label_15_5.setText(tem.getString("avg_total_price"));

                            }

                        }

                    }
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.d(error.toString());
                if (getActivity() == null) return;
                Crouton.makeText(getActivity(), "加载失败: " + msg, Style.ALERT).show();
            }
        });

        // marketing_count feeds the sale totals and a sale_count_rank list for each hand.
        httpUtils.send(HttpRequest.HttpMethod.POST, Constants.BASE_URL +"marketing_count/", params, new RequestCallBack<Object>() {

            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                LogUtils.d((String) responseInfo.result);

                JSONTokener tokener = new JSONTokener((String) responseInfo.result);
                try {
                    JSONObject result = (JSONObject) tokener.nextValue();
                    String success = result.getString("result");
                    String msg = result.getString("msg");
                    JSONObject data  = result.getJSONObject("data");

                    if (success.equals(Constants.RESULT_SUCCESS))
                    {
                        JSONObject firstData = data.getJSONObject("first_house");
                        JSONObject secondData = data.getJSONObject("second_house");
                        JSONArray  firstRank = firstData.getJSONArray("sale_count_rank");
                        JSONArray  secondRank = secondData.getJSONArray("sale_count_rank");
                        // Totals are written before the blanking below, which leaves these two
                        // labels untouched.
                        yishouNum.setText(firstData.getString("sale_count"));
                        ershouNum.setText(secondData.getString("sale_count"));
                        // All twelve count-rank cells are blanked first, so a shorter list from
                        // the server leaves its unused rows empty, and their taps open nothing.
                        house_name4.setText("");
                        house_name5.setText("");
                        house_name6.setText("");
                        house_name4.setOnClickListener(null);
                        house_name5.setOnClickListener(null);
                        house_name6.setOnClickListener(null);
                        house_count1.setText("");
                        house_count2.setText("");
                        house_count3.setText("");

                        label_19_5.setText("");
                        label_18_5.setText("");
                        label_20_5.setText( "");
                        label_21_5.setText("");
                        label_22_5.setText("");
                        label_23_5.setText("");
                        shouse_name4.setText("");
                        shouse_name5.setText("");
                        shouse_name6.setText("");
                        house_count4.setText("");
                        house_count5.setText("");
                        house_count6.setText("");

                        // Same pattern as the price rank, but the columns swap: label_18_5 to
                        // label_20_5 get sale_count and house_count1-3 get avg_total_price. tem is
                        // the same object later read again by index.
                        if(firstRank.length()>0) {


                            JSONObject tem  = firstRank.getJSONObject(0);
                            house_name4.setText(firstRank.getJSONObject(0).getString("house_name"));
                            house_name4.setClickable(true);
                            house_name4.setOnClickListener(null);
                            house_name4.setTag(tem);
                            house_name4.setOnClickListener(handleDetailListener);
                            label_18_5.setText(firstRank.getJSONObject(0).getString("sale_count"));
                            house_count1.setText(firstRank.getJSONObject(0).getString("avg_total_price"));
                        }
                        if(firstRank.length()>1){

                            JSONObject tem  = firstRank.getJSONObject(1);
                            house_name5.setText(firstRank.getJSONObject(1).getString("house_name"));
                            house_name5.setClickable(true);
                            house_name5.setOnClickListener(null);
                            house_name5.setTag(tem);
                            house_name5.setOnClickListener(handleDetailListener);
                            label_19_5.setText(firstRank.getJSONObject(1).getString("sale_count"));
                            house_count2.setText(firstRank.getJSONObject(1).getString("avg_total_price"));
                        }
                        if(firstRank.length()>2){
                            JSONObject tem  = firstRank.getJSONObject(2);
                            house_name6.setText(firstRank.getJSONObject(2).getString("house_name"));
                            house_name6.setClickable(true);
                            house_name6.setOnClickListener(null);
                            house_name6.setTag(tem);
                            house_name6.setOnClickListener(handleDetailListener);
                            label_20_5.setText(firstRank.getJSONObject(2).getString("sale_count"));
                            house_count3.setText(firstRank.getJSONObject(2).getString("avg_total_price"));
                        }
                        // Second-hand count rows are filled with text only, with no tag or click
                        // listener.
                        if(secondRank.length()>0){
                            shouse_name4.setText(secondRank.getJSONObject(0).getString("house_name"));
                            label_21_5.setText( secondRank.getJSONObject(0).getString("sale_count"));
                            house_count4.setText(secondRank.getJSONObject(0).getString("avg_total_price"));
                        }
                        if(secondRank.length()>1){
                            shouse_name5.setText(secondRank.getJSONObject(1).getString("house_name"));
                            label_22_5.setText(secondRank.getJSONObject(1).getString("sale_count"));
                            house_count5.setText( secondRank.getJSONObject(1).getString("avg_total_price"));
                        }
                        if(secondRank.length()>2){
                            shouse_name6.setText(secondRank.getJSONObject(2).getString("house_name"));
                            label_23_5.setText(secondRank.getJSONObject(2).getString("sale_count"));
                            house_count6.setText( secondRank.getJSONObject(2).getString("avg_total_price"));
                        }

                    }
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.d(error.toString());
                LogUtils.d(msg);
                if (getActivity() == null) return;
                Crouton.makeText(getActivity(), "加载失败: " + msg, Style.ALERT).show();
            }
        });
        // the supply request is additionally signed with the key alone
        params.addBodyParameter("ak", UtileTools.md5(Constants.KEY));
        // marketing_supply feeds the supply panel: stock totals and a stock_rank list.
        httpUtils.send(HttpRequest.HttpMethod.POST, Constants.BASE_URL +"marketing_supply/", params, new RequestCallBack<Object>() {

            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                LogUtils.d((String) responseInfo.result);
                JSONTokener tokener = new JSONTokener((String) responseInfo.result);
                try {
                    JSONObject result = (JSONObject) tokener.nextValue();
                    String success = result.getString("result");
                    String msg = result.getString("msg");
                    JSONObject data  = result.getJSONObject("data");
                    if (success.equals(Constants.RESULT_SUCCESS))
                    {
                        // The supply cells are blanked first, so stock_rank lists shorter than
                        // three leave their trailing rows empty, and their taps open nothing.
                        label_25_1.setOnClickListener(null);
                        label_26_1.setOnClickListener(null);
                        label_27_1.setOnClickListener(null);
                        label_24_1_1.setText("");
                        label_24_2_1.setText("");
                        label_25_1.setText("");
                        label_26_1.setText("");
                        label_27_1.setText("");
                        label_25_2.setText("");
                        label_26_2.setText("");
                        label_27_2.setText("");
                        // If stock_area or stock_count is missing, getString throws after the
                        // blanking, so the supply panel stays empty.
                        label_24_1_1.setText(data.getString("stock_area"));
                        label_24_2_1.setText(data.getString("stock_count"));
                        JSONArray jsonArray = data.getJSONArray("stock_rank");

                        // Each filled row gets its JSON object as tag and handleDetailListener. In
                        // rows 2 and 3 the tag is set after the listener, which makes no
                        // difference because the tag is read only on click.
                        if(jsonArray.length()>0) {
                            label_25_1.setText( jsonArray.getJSONObject(0).getString("house_name"));
                            label_25_1.setClickable(true);
                            label_25_1.setOnClickListener(null);
                            label_25_1.setTag(jsonArray.getJSONObject(0));
                            label_25_1.setOnClickListener(handleDetailListener);
                            label_25_2.setText( jsonArray.getJSONObject(0).getString("stock_count"));
                        }
                        if(jsonArray.length()>1) {
                            label_26_1.setText(jsonArray.getJSONObject(1).getString("house_name"));
                            label_26_1.setClickable(true);
                            label_26_1.setOnClickListener(null);
                            label_26_1.setOnClickListener(handleDetailListener);
                            label_26_1.setTag( jsonArray.getJSONObject(1));
                            label_26_2.setText( jsonArray.getJSONObject(1).getString("stock_count"));
                        }
                        if(jsonArray.length()>2) {
                            label_27_1.setText( jsonArray.getJSONObject(2).getString("house_name"));
                            label_27_1.setClickable(true);
                            label_27_1.setOnClickListener(null);
                            label_27_1.setOnClickListener(handleDetailListener);
                            label_27_1.setTag( jsonArray.getJSONObject(2));
                            label_27_2.setText( jsonArray.getJSONObject(2).getString("stock_count"));
                        }
                    }
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            // A failed supply request changes nothing: the panel keeps its earlier values and no
            // alert or log is produced.
            @Override
            public void onFailure(HttpException error, String msg) {
            }
        });


    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the listener reference so the fragment holds nothing tied to the detached host.
        mListener = null;
    }

    /**
     * Copies all filters the event carries, dates included, then reloads every panel. The
     * house-type ids stay as the popup last set them.
     */
    public void onEventMainThread(RefreshEvent event) {
        to_date = event.getToDate();
        time1 = event.getTime1();
        time2 = event.getTime2();
        district_id = event.getDistrictId();
        plate_id = event.getPlateId();
        plate_name = event.getPlateName();
        volume_rate_id = event.getVolumeRateId();
        money_square = event.getMoneySquare();
        loop_id = event.getLoopId();
        getData();
    }

    @Override
    public void onDestroy() {
        // Unregisters what onCreate registered, so the bus no longer delivers events to this
        // fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Shared by every rank row that carries a JSON tag. It builds an explicit intent for
     * MarketingDetailActivity with house_id, house_name and the current time1, time2 and to_date.
     * A missing key throws a JSONException, which is caught here, so no screen opens.
     */
    private View.OnClickListener handleDetailListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LogUtils.d("------- the "+v.getId());
            JSONObject jsonObject =(JSONObject) v.getTag();

            try {
                Intent intent = new Intent();
                intent.putExtra("house_id", jsonObject.getString("house_id"));
                intent.putExtra("house_name", jsonObject.getString("house_name"));
                intent.putExtra("time1",time1);
                intent.putExtra("time2",time2);
                intent.putExtra("to_date",to_date);
                // getActivity() supplies the context for the explicit intent.
                intent.setClass(getActivity(), MarketingDetailActivity.class);
                startActivity(intent);
            }catch (Exception e)
            {
                e.printStackTrace();
            }

        }
    };

}
