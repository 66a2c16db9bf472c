/*
 * Shows sales, area, total-price and age statistics fetched from a server, with three panels that
 * a radio group switches between. Filter values are kept in string fields and come from EventBus
 * events or from a property-type popup. getData sends all of them as the POST body to four
 * endpoints. Each endpoint's callback parses its own JSON reply and fills its own group of
 * injected TextViews, so the replies may arrive in any order. The fragment registers with EventBus
 * in onCreate and unregisters in onDestroy, and its views can only be used after onCreateView has
 * injected them.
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
 * Fragment whose header text comes from its arguments and whose statistics are refreshed whenever
 * a RefreshEvent arrives or a property type is picked.
 */
public class DesignNewFragment extends Fragment {

    /**
     * Bundle keys for the three strings passed to newInstance; onCreate reads them back with the
     * same keys, so the two places must stay in step.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";

    /**
     * Copied from the arguments in onCreate and shown in the header by onCreateView; they remain
     * null when the fragment was built without arguments.
     */
    private String mAreaName;
    private String mLoopName;
    private String mContentName;

    private OnFragmentInteractionListener mListener;
    /**
     * Every ViewInject field stays null until ViewUtils.inject runs in onCreateView, and each one
     * binds to the view with that id inside fragment_design_1.
     */
    @ViewInject(R.id.district_name)
    private TextView districtName;
    @ViewInject(R.id.plate_name)
    private TextView plateName;
    @ViewInject(R.id.content_name)
    private TextView contentName;
    /**
     * Filled from the design_head reply with house_count, avg_house_count and selling_rate, in
     * that order.
     */
    @ViewInject(R.id.zaishou_num) private TextView zaishouNum;
    @ViewInject(R.id.chengjiao_num) private TextView  chengjiaoNum ;
    @ViewInject(R.id.fasheng_num) private TextView fashengNum;
    @ViewInject(R.id.chengjiao_area)
    private TextView chengjiaoArea;
    @ViewInject(R.id.chengjiao_total)
    private TextView chengjiaoTotal;
    @ViewInject(R.id.chengjiao_avg)
    private TextView chengjiaoAvg;

    /**
     * First three rows of the first_house area_type_rank list from design_area: the sale count in
     * these fields and the area type in the huxing_mian_ji fields.
     */
    @ViewInject(R.id.label_4_3)
    private TextView huxing_bili_1;
    @ViewInject(R.id.label_5_3) private TextView  huxing_bili_2 ;
    @ViewInject(R.id.label_6_3) private TextView huxing_bili_3;

    @ViewInject(R.id.label_4_1)
    private TextView huxing_mian_ji_1;
    @ViewInject(R.id.label_5_1)
    private TextView huxing_mian_ji_2;
    @ViewInject(R.id.label_6_1)
    private TextView huxing_mian_ji_3;
    /**
     * Largest, smallest and average area with matching names, one set for first_house and one for
     * second_house of the design_area reply.
     */
    @ViewInject(R.id.label_1_2_1)
    private TextView s_max_area;
    @ViewInject(R.id.label_1_3) private TextView  s_max_area_house_name ;
    @ViewInject(R.id.label_2_1) private TextView f_min_area_house_name;
    @ViewInject(R.id.label_2_1_1) private TextView f_min_area;
    @ViewInject(R.id.label_3_2_1)
    private TextView s_avg_area;
    @ViewInject(R.id.label_1_1) private TextView f_max_area_house_name ;
    @ViewInject(R.id.label_2_3) private TextView s_min_area_house_name;
    @ViewInject(R.id.label_2_2_1) private TextView s_min_area ;
    @ViewInject(R.id.label_3_1_1)
    private TextView f_avg_area;
    @ViewInject(R.id.label_1_1_1)
    private TextView f_max_area;

    /**
     * Rows for the first three entries of the design_age reply array: agetype goes in the type
     * fields and s_age_bl in the bili fields.
     */
    @ViewInject(R.id.label_10_1)
    private TextView age_type_1;
    @ViewInject(R.id.label_10_3)
    private TextView age_bili_1;
    @ViewInject(R.id.label_11_1)
    private TextView age_type_2;
    @ViewInject(R.id.label_11_3)
    private TextView age_bili_2;
    @ViewInject(R.id.label_12_1) private TextView age_type_3;
    @ViewInject(R.id.label_12_3)
    private TextView age_bili_3;

    @ViewInject(R.id.label_10_2)
    private TextView single_price1;
    @ViewInject(R.id.label_11_2) private TextView  single_price2 ;
    @ViewInject(R.id.label_12_2) private TextView single_price3;
    @ViewInject(R.id.label_13_2)
    private TextView ssingle_price1;
    @ViewInject(R.id.label_14_2)
    private TextView ssingle_price2;
    @ViewInject(R.id.label_15_2)
    private TextView ssingle_price3 ;
    @ViewInject(R.id.label_10_1)
    private TextView house_name1;
    @ViewInject(R.id.label_11_1) private TextView  house_name2 ;
    @ViewInject(R.id.label_12_1) private TextView house_name3;
    @ViewInject(R.id.label_13_1)
    private TextView shouse_name1;
    @ViewInject(R.id.label_14_1)
    private TextView shouse_name2;
    @ViewInject(R.id.label_15_1)
    private TextView shouse_name3;

    @ViewInject(R.id.label_17_1_1)
    private TextView yishouNum;
    @ViewInject(R.id.label_17_2_1) private TextView ershouNum;

    @ViewInject(R.id.label_18_1)
    private TextView house_name4;
    @ViewInject(R.id.label_19_1)
    private TextView house_name5 ;
    @ViewInject(R.id.label_20_1)
    private TextView house_name6 ;
    @ViewInject(R.id.label_21_1)
    private TextView shouse_name4 ;
    @ViewInject(R.id.label_22_1)
    private TextView shouse_name5;
    @ViewInject(R.id.label_23_1)
    private TextView shouse_name6 ;
    @ViewInject(R.id.label_18_2)
    private TextView house_count1 ;
    @ViewInject(R.id.label_19_2)
    private TextView house_count2 ;
    @ViewInject(R.id.label_20_2)
    private TextView house_count3 ;
    @ViewInject(R.id.label_21_2)
    private TextView house_count4 ;
    @ViewInject(R.id.label_22_2)
    private TextView house_count5 ;
    @ViewInject(R.id.label_23_2)
    private TextView house_count6 ;
    @ViewInject(R.id.label_18_5)
    private TextView label_18_5 ;
    @ViewInject(R.id.label_19_5)
    private TextView label_19_5 ;
    @ViewInject(R.id.label_20_5)
    private TextView label_20_5 ;
    @ViewInject(R.id.label_21_5)
    private TextView label_21_5 ;
    @ViewInject(R.id.label_22_5)
    private TextView label_22_5 ;
    @ViewInject(R.id.label_23_5)
    private TextView label_23_5 ;
    @ViewInject(R.id.label_24_1_1)
    private TextView label_24_1_1 ;
    @ViewInject(R.id.label_24_2_1)
    private TextView label_24_2_1 ;
    @ViewInject(R.id.label_25_1)
    private TextView label_25_1 ;
    @ViewInject(R.id.label_25_2)
    private TextView label_25_2 ;
    @ViewInject(R.id.label_26_1)
    private TextView label_26_1 ;
    @ViewInject(R.id.label_26_2)
    private TextView label_26_2 ;
    @ViewInject(R.id.label_27_1)
    private TextView label_27_1 ;
    @ViewInject(R.id.label_27_2)
    private TextView label_27_2 ;
    @ViewInject(R.id.label_10_5)
    private TextView label_10_5 ;
    @ViewInject(R.id.label_11_5)
    private TextView label_11_5 ;
    @ViewInject(R.id.label_12_5)
    private TextView label_12_5 ;
    @ViewInject(R.id.label_13_5)
    private TextView label_13_5 ;
    @ViewInject(R.id.label_14_5)
    private TextView label_14_5 ;
    @ViewInject(R.id.label_15_5)
    private TextView label_15_5 ;
    /**
     * Highest, lowest and average total price with matching names, filled from the first_house and
     * second_house parts of the design_total_price reply.
     */
    @ViewInject(R.id.label_7_1)
    private TextView f_max_price_house_name ;
    @ViewInject(R.id.label_7_1_1)
    private TextView f_max_price ;
    @ViewInject(R.id.label_8_1)
    private TextView f_min_price_house_name ;
    @ViewInject(R.id.label_8_1_1)
    private TextView f_min_price ;
    @ViewInject(R.id.label_9_1_1)
    private TextView f_avg_price ;

    @ViewInject(R.id.label_7_3)
    private TextView s_max_price_house_name ;
    @ViewInject(R.id.label_7_2_1)
    private TextView s_max_price ;
    @ViewInject(R.id.label_8_3)
    private TextView s_min_price_house_name ;
    @ViewInject(R.id.label_8_2_1)
    private TextView s_min_price ;
    @ViewInject(R.id.label_9_2_1)
    private TextView s_avg_price ;


    /**
     * Label that opens the property-type popup when tapped and then shows the name of the chosen
     * type.
     */
    @ViewInject(R.id.houseType) private TextView houseType ;
    /**
     * Popup content inflated in onCreateView; it must hold ten views tagged "1" to "10", which the
     * click handling looks up by tag.
     */
    private View houseTypeView;
    private PointerPopupWindow pop;
    @ViewInject(R.id.land_radio) private RadioGroup radioGroup ;

    /**
     * Filter state that getData sends to the server. The ids start at "0" until a
     * SelectAreaFinishedEvent or a RefreshEvent replaces them.
     */
    private String  district_id = "0" ;
    private String  plate_id = "0";
    private String  loop_id = "0";
    private String  volume_rate_id = "0";
    private String  house_type_id = "0" ;
    private String district_name = "全市" ;
    private String plate_name = "全区" ;
    private String loop_name = "" ;
    private String money_square = "0" ;
    private String volume_name = "" ;
    private String money_name = "" ;
    /**
     * Starts at "1" so that it matches the button tagged "1", which onCreateView selects before
     * the user picks anything.
     */
    private String house_type_plus_id ="1" ;
    /**
     * Sent as to_date and also mixed into the ak value, so a change here changes both request
     * fields.
     */
    private  String  to_date  = "1" ;
    /**
     * Time window sent with every request and passed on to the detail screen; both are null until
     * the first RefreshEvent sets them.
     */
    private String time1 ;
    private String time2 ;

    /**
     * Puts the three display strings in the arguments bundle instead of in fields, so the
     * framework can give them back after it recreates the fragment through the empty constructor.
     */
    public static DesignNewFragment newInstance(String param1, String param2, String param3) {
        DesignNewFragment fragment = new DesignNewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putString(ARG_PARAM3, param3);
        fragment.setArguments(args);
        return fragment;
    }

    public DesignNewFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this check a fragment built with the plain constructor would fail here; the
        // three names simply stay null instead.
        if (getArguments() != null) {
            mAreaName = getArguments().getString(ARG_PARAM1);
            mLoopName = getArguments().getString(ARG_PARAM2);
            mContentName = getArguments().getString(ARG_PARAM3);
        }
        // A sticky registration delivers the latest sticky event of each handled type at once, so
        // filter choices posted before this fragment existed still reach it. onDestroy undoes this
        // registration.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_design_1, container, false);
        // Must run before anything below touches an injected field, because each of those fields
        // is null until this call.
        ViewUtils.inject(this, view);

        districtName.setText(mAreaName);
        // An empty name or the literal "全部" hides the label. GONE takes the plate label out of the
        // layout, while the content label below uses INVISIBLE and keeps its space.
        if(!TextUtils.isEmpty(mLoopName)&&!mLoopName.equals("全部")) {
            plateName.setText(mLoopName);
        }else {
            plateName.setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(mContentName)&&!mContentName.equals("全部")) {
            contentName.setText(mContentName);
        }else {
            contentName.setVisibility(View.INVISIBLE);
        }

        // Tapping the plate name closes the hosting activity.
        plateName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        // Each known radio id makes one of the three panels visible and the other two INVISIBLE;
        // any other id leaves visibility unchanged. The panels are looked up through getView on
        // every change.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.radio_huxing:
                        getView().findViewById(R.id.design_huxing_layout).setVisibility(View.VISIBLE);
                        getView().findViewById(R.id.design_zongjia_layout).setVisibility(View.INVISIBLE);
                        getView().findViewById(R.id.design_kehu_layout).setVisibility(View.INVISIBLE);
                        break;
                    case R.id.radio_zongjia:
                        getView().findViewById(R.id.design_huxing_layout).setVisibility(View.INVISIBLE);
                        getView().findViewById(R.id.design_zongjia_layout).setVisibility(View.VISIBLE);
                        getView().findViewById(R.id.design_kehu_layout).setVisibility(View.INVISIBLE);
                        break;
                    case R.id.radio_kehu:
                        getView().findViewById(R.id.design_huxing_layout).setVisibility(View.INVISIBLE);
                        getView().findViewById(R.id.design_zongjia_layout).setVisibility(View.INVISIBLE);
                        getView().findViewById(R.id.design_kehu_layout).setVisibility(View.VISIBLE);
                        break;
                }
            }
        });

        // Inflated without a parent because it becomes popup content. The cast to Button requires
        // the view tagged "1" to be a Button, and selecting it matches the default
        // house_type_plus_id.
        houseTypeView = getActivity().getLayoutInflater().inflate(R.layout.market_house_type_view_yellow, null);
        ((Button)houseTypeView.findViewWithTag("1")).setSelected(true);
        // One listener is shared by all ten type buttons. It reads the button's tag, sets the two
        // type ids, updates the label, closes the popup and fetches new data.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears all ten buttons before selecting the tapped one, so only one type is ever
                // highlighted.
                for(int i =1 ;i<11 ;i++){
                    houseTypeView.findViewWithTag(""+i).setSelected(false);
                }
                v.setSelected(true);
                // Each tag must be a numeric string; a tag that is not would make parseInt throw
                // here.
                int index = Integer.parseInt((String)v.getTag());

                // Tags 1 to 4 send house_type_plus_id equal to the tag with house_type_id "0", and
                // tag 5 sends "0" for both. Tags 6 to 10 send house_type_plus_id "0" with
                // house_type_id "1", "11", "2", "3" and "5". For example, tag "7" sends
                // house_type_id "11" and house_type_plus_id "0".
                if(index==5){
                    house_type_plus_id  = "0";
                    house_type_id = "0";
                }
                if(index>0 && index<=4){
                    house_type_id = "0";
                    house_type_plus_id = ""+index;
                }
                if(index== 7){
                    house_type_id = "11";
                    house_type_plus_id = "0";
                }
                if(index==6){
                    house_type_id = "1";
                    house_type_plus_id = "0";
                }
                if(index==8){
                    house_type_id = "2";
                    house_type_plus_id = "0";
                }
                if(index==9){
                    house_type_id = "3";
                    house_type_plus_id = "0";
                }
                if(index==10){
                    house_type_id = "5";
                    house_type_plus_id = "0";
                }
                // The label text is chosen from the same index; an index outside 1 to 10 would
                // leave the label empty.
                String type = "" ;
                switch (index){
                    case 1: type = "住宅";
                        break ;
                    case 2: type = "商业";
                        break ;
                    case 3: type = "办公";
                        break ;
                    case 4: type = "酒店式公寓";
                        break ;

                    case 5: type = "全部";
                        break ;
                    case 7: type = "别墅";
                        break ;
                    case 6: type = "公寓";
                        break ;
                    case 8: type = "联排";
                        break ;
                    case 9: type = "独栋";
                        break ;
                    case 10: type = "双拼";
                        break ;
                }
                houseType.setText(type);
                // The popup is closed before getData so that the new type takes effect at once,
                // using the other filters as they stand.
                pop.dismiss();
                getData();

            }
        };

        // Attaches the shared listener to tags 1 to 10; if a tag is missing, findViewWithTag
        // returns null and this loop throws.
        for(int i =1 ;i<11 ;i++){
            houseTypeView.findViewWithTag(""+i).setOnClickListener(onClickListener);
        }
        // The popup is 20 pixels narrower than the screen and points at the view passed to
        // showAsPointer.
        pop = new PointerPopupWindow(getActivity(), ScreenUtils.getScreenWidth(getActivity())-20);
        pop.setContentView(houseTypeView);
        pop.setAlignMode(PointerPopupWindow.AlignMode.AUTO_OFFSET);
        pop.setPointerImageRes(R.drawable.ic_popup_pointer_white);

        houseType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.showAsPointer(v);
            }
        });

        return view;
    }

    /**
     * Forwards the uri to mListener only when a listener is set; onDetach clears it back to null.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }
    /**
     * Runs on the main thread and updates only the area and price ids, without fetching. The new
     * values are first used by the next getData call, which comes from a RefreshEvent or a type
     * pick.
     */
    public void onEventMainThread(SelectAreaFinishedEvent event) {

        district_id = event.getDistrictId();
        plate_id = event.getPlateId();
        loop_id = event.getLoopId();
        money_square = event.getMoneySquare() ;
        volume_rate_id = event.getVolumeRateId();
    }
    /**
     * Sends the current filter state to four endpoints with one shared params object. Each reply
     * is handled by its own callback and updates only its own views, so one failed request does
     * not stop the other three.
     */
    private void getData() {
        final HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        // The ak value is the MD5 of Constants.KEY followed by to_date. It is rebuilt on every
        // call, so it always matches the to_date sent in the same request.
        params.addBodyParameter("ak", UtileTools.md5(Constants.KEY + to_date));
        params.addBodyParameter("time1",time1);
        params.addBodyParameter("time2",time2);
        params.addBodyParameter("to_date",to_date);
        params.addBodyParameter("plate_id", plate_id);
        params.addBodyParameter("district_id",district_id);
        params.addBodyParameter("house_type_id",house_type_id);
        params.addBodyParameter("house_type_plus_id",house_type_plus_id);

        params.addBodyParameter("loop_id", loop_id);
        params.addBodyParameter("volume_rate_id", money_square);
        params.addBodyParameter("area_type_id", volume_rate_id);

        // The design_head reply fills the six headline numbers.
        httpUtils.send(HttpRequest.HttpMethod.POST, Constants.BASE_URL + "design_head/", params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                // The result is cast to String, so the reply body is handled as text before it is
                // parsed.
                LogUtils.d((String) responseInfo.result);
                JSONTokener jsonTokener = new JSONTokener((String) responseInfo.result);
                try {


                    // The cast to JSONObject throws if the body is not a JSON object; the catch
                    // below only logs it, and the views keep their old values.
                    JSONObject json = (JSONObject) jsonTokener.nextValue();
                    String code = json.getString("result");
                    String msg = json.getString("msg");
                    // data is read before result is checked, so a reply without a data object
                    // throws here even if result is not the success code.
                    JSONObject data = json.getJSONObject("data");

                    // Views change only when result equals Constants.RESULT_SUCCESS; any other
                    // code leaves the previous figures on screen.
                    if (code.equals(Constants.RESULT_SUCCESS)) {
                        zaishouNum.setText(data.getString("house_count"));
                        chengjiaoNum.setText(data.getString("avg_house_count"));
                        fashengNum.setText(data.getString("selling_rate"));
                        chengjiaoArea.setText(data.getString("sum_area"));
                        chengjiaoTotal.setText(data.getString("sum_total_price"));
                        chengjiaoAvg.setText(data.getString("avg_price"));


                    }
                } catch (Exception e) {
                    // A parse error leaves the views as they were, apart from any that this
                    // callback had already set.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A failure is logged and shown as an alert banner; the views keep their last
                // values.
                LogUtils.d(error.toString());
                LogUtils.d(msg);

                // Crouton needs a live activity, so a failure arriving after the fragment has
                // been detached shows nothing.
                if (getActivity() == null) return;
                Crouton.makeText(getActivity(), "加载失败: "+msg, Style.ALERT)
                        .show();
            }

        });
        // The design_area reply fills the largest, smallest and average area for both groups, plus
        // the top three area types.
        httpUtils.send(HttpRequest.HttpMethod.POST, Constants.BASE_URL + "design_area/", params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                LogUtils.d((String) responseInfo.result);
                JSONTokener jsonTokener = new JSONTokener((String) responseInfo.result);
                try {


                    JSONObject json = (JSONObject) jsonTokener.nextValue();
                    String code = json.getString("result");
                    String msg = json.getString("msg");
                    JSONObject data = json.getJSONObject("data");

                    if (code.equals(Constants.RESULT_SUCCESS)) {
                        JSONObject first_house = data.getJSONObject("first_house");
                        JSONObject second_house = data.getJSONObject("second_house");
                        // Blanks the values and resets each name label to its bare prefix first.
                        // If a key is missing later on, the fields after it stay blank instead of
                        // showing figures from an earlier filter.
                        f_max_area.setText("");
                        s_max_area.setText("");
                        f_avg_area.setText("");
                        s_avg_area.setText("");
                        f_min_area.setText("");
                        s_min_area.setText("");
                        f_max_area_house_name.setText("最大|");
                        s_max_area_house_name.setText("最大|");
                        f_min_area_house_name.setText("最小|");
                        s_min_area_house_name.setText("最小|");
                        f_max_area_house_name.setText("最大|" + first_house.getString("max_area_house_name"));
                        f_max_area.setText(first_house.getString("max_area"));

                        f_min_area_house_name.setText("最小|" + first_house.getString("min_area_house_name"));
                        f_min_area.setText(first_house.getString("min_area"));
                        f_avg_area.setText(first_house.getString("avg_area"));
                        s_max_area_house_name.setText("最大|" + second_house.getString("max_area_house_name"));
                        s_max_area.setText(second_house.getString("max_area"));
                        s_min_area_house_name.setText("最小|" + second_house.getString("min_area_house_name"));
                        s_min_area.setText(second_house.getString("min_area"));
                        s_avg_area.setText(second_house.getString("avg_area"));
                        // Only first_house has a ranking read here. Up to three entries are shown,
                        // and rows with no entry stay blank; a list of two fills rows 1 and 2 and
                        // leaves row 3 empty.
                        JSONArray jsonArray = first_house.getJSONArray("area_type_rank");
                        huxing_bili_1.setText("");
                        huxing_bili_2.setText("");
                        huxing_bili_3.setText("");
                        huxing_mian_ji_1.setText("");
                        huxing_mian_ji_2.setText("");
                        huxing_mian_ji_3.setText("");
                        if (jsonArray.length() > 0) {
                            huxing_bili_1.setText(jsonArray.getJSONObject(0).getString("sale_count"));
                            huxing_mian_ji_1.setText(jsonArray.getJSONObject(0).getString("area_type"));
                        }
                        if (jsonArray.length() > 1) {
                            huxing_bili_2.setText(jsonArray.getJSONObject(1).getString("sale_count"));
                            huxing_mian_ji_2.setText(jsonArray.getJSONObject(1).getString("area_type"));
                        }
                        if (jsonArray.length() > 2) {
                            huxing_bili_3.setText(jsonArray.getJSONObject(2).getString("sale_count"));
                            huxing_mian_ji_3.setText(jsonArray.getJSONObject(2).getString("area_type"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.d(error.toString());
                // Same guard as in the design_head callback: a failure after the fragment has left
                // its activity is only logged.
                if (getActivity() == null) return;
                Crouton.makeText(getActivity(), "加载失败: "+msg, Style.ALERT)
                        .show();
            }
        });

        // The design_total_price reply fills the highest, lowest and average total price, each
        // with its name, for both groups.
        httpUtils.send(HttpRequest.HttpMethod.POST, Constants.BASE_URL + "design_total_price/", params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                LogUtils.d((String) responseInfo.result);
                JSONTokener jsonTokener = new JSONTokener((String) responseInfo.result);
                try {


                    JSONObject json = (JSONObject) jsonTokener.nextValue();
                    String code = json.getString("result");
                    String msg = json.getString("msg");
                    JSONObject data = json.getJSONObject("data");

                    if (code.equals(Constants.RESULT_SUCCESS)) {

                        JSONObject first_house = data.getJSONObject("first_house");
                        JSONObject second_house = data.getJSONObject("second_house");
                        // Reset before filling, as in the area callback, so a missing key leaves
                        // blanks instead of older prices.
                        f_max_price.setText("");
                        s_max_price.setText("");
                        f_min_price.setText("");
                        s_min_price.setText("");
                        f_avg_price.setText("");
                        s_avg_price.setText("");
                        f_max_price_house_name.setText("最高|");
                        s_max_price_house_name.setText("最高|");
                        f_min_price_house_name.setText("最低|");
                        s_min_price_house_name.setText("最低|");

                        f_max_price.setText(first_house.getString("max_total_price"));
                        s_max_price.setText(second_house.getString("max_total_price"));
                        f_min_price.setText(first_house.getString("min_total_price"));
                        s_min_price.setText(second_house.getString("min_total_price"));
                        f_avg_price.setText(first_house.getString("avg_total_price"));
                        s_avg_price.setText(second_house.getString("avg_total_price"));
                        f_max_price_house_name.setText("最高|" + first_house.getString("max_total_price_house_name"));
                        s_max_price_house_name.setText("最高|" + second_house.getString("max_total_price_house_name"));
                        f_min_price_house_name.setText("最低|" + first_house.getString("min_total_price_house_name"));
                        s_min_price_house_name.setText("最低|" +second_house.getString("min_total_price_house_name"));

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.d(error.toString());
                LogUtils.d(msg);

                if (getActivity() == null) return;
                Crouton.makeText(getActivity(), "加载失败: "+msg, Style.ALERT)
                        .show();
            }
        });

        // Unlike the other endpoints, design_age returns data as an array with one entry per row.
        httpUtils.send(HttpRequest.HttpMethod.POST, Constants.BASE_URL + "design_age/", params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                LogUtils.d((String) responseInfo.result);
                JSONTokener jsonTokener = new JSONTokener((String) responseInfo.result);
                try {


                    JSONObject json = (JSONObject) jsonTokener.nextValue();
                    String code = json.getString("result");
                    String msg = json.getString("msg");
                    // getJSONArray throws if data is an object or is missing, and the catch below
                    // then leaves the age rows unchanged.
                    JSONArray data = json.getJSONArray("data");

                    if (code.equals(Constants.RESULT_SUCCESS)) {

                        age_bili_1.setText("");
                        age_bili_2.setText("");
                        age_bili_3.setText("");
                        age_type_1.setText("");
                        age_type_2.setText("");
                        age_type_3.setText("");
                        // Shows at most the first three entries; an empty array leaves all six age
                        // fields blank after the reset above.
                        if(data.length()>0){
                            age_type_1.setText(data.getJSONObject(0).getString("agetype"));
                            age_bili_1.setText(data.getJSONObject(0).getString("s_age_bl"));
                        }
                        if(data.length()>1){
                            age_type_2.setText(data.getJSONObject(1).getString("agetype"));
                            age_bili_2.setText(data.getJSONObject(1).getString("s_age_bl"));
                        }
                        if(data.length()>2){
                            age_type_3.setText(data.getJSONObject(2).getString("agetype"));
                            age_bili_3.setText(data.getJSONObject(2).getString("s_age_bl"));
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.d(error.toString());
                if (getActivity() == null) return;
                Crouton.makeText(getActivity(), "加载失败: "+msg, Style.ALERT)
                        .show();
            }
        });

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the listener so onButtonPressed does nothing after detach.
        mListener = null;
    }

    /**
     * Interface through which onButtonPressed hands a uri to mListener.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }
    /**
     * Runs on the main thread. It replaces the whole filter, including to_date and the time
     * window, and then fetches at once. Unlike SelectAreaFinishedEvent, it does not touch the
     * house type, so the type picked in the popup stays in effect.
     */
    public void onEventMainThread(RefreshEvent event) {
              to_date = event.getToDate() ;
             time1 = event.getTime1();
             time2 = event.getTime2();
             district_id = event.getDistrictId();
             plate_id = event.getPlateId();
             plate_name = event.getPlateName();
             volume_rate_id = event.getVolumeRateId();
             money_square = event.getMoneySquare() ;
             loop_id = event.getLoopId();
             getData();
    }


    @Override
    public void onDestroy() {
        // Matches the registerSticky call in onCreate, so no events reach this fragment after it
        // is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    /**
     * Expects the tapped view's tag to be a JSONObject with house_id and house_name. It opens
     * MarketingDetailActivity with those values and the current time window. A missing key is
     * logged and nothing opens, but a tag of another type fails at the cast, which sits outside
     * the try.
     */
    private View.OnClickListener handleDetailListener= new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LogUtils.d("------- the "+v.getId());
            JSONObject jsonObject = (JSONObject) v.getTag();
            try {
                Intent i = new Intent();
                i.putExtra("house_id", jsonObject.getString("house_id"));
                i.putExtra("house_name", jsonObject.getString("house_name"));
                i.putExtra("time1", time1);
                i.putExtra("time2", time2);
                i.putExtra("to_date", to_date);
                i.setClass(getActivity(), MarketingDetailActivity.class);
                startActivity(i);
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    };
}
