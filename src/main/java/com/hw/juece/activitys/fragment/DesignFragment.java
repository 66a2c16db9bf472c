/*
 * Shows area and price statistics plus two top-three breakdowns, fetched by a POST to the
 * get_desgin_top/ endpoint, along with header labels taken from three factory arguments. Filter
 * values arrive as sticky RefreshEvents on the default EventBus. Each event overwrites the filter
 * fields and calls getData, whose callback parses the JSON reply into the injected TextViews. The
 * filter fields are the state shared between the event handler and the request builder. A
 * RadioGroup picks which of three panel layouts is visible, and registration lasts from onCreate
 * to onDestroy.
 */
package com.hw.juece.activitys.fragment;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.hw.juece.Constants;
import com.hw.juece.R;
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
import com.okry.ppw.PointerPopupWindow;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * A simple {@link Fragment} subclass.
 * {@link DesignFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link DesignFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DesignFragment extends Fragment {
    /**
     * Bundle keys used only by newInstance and onCreate. ARG_PARAM1 to ARG_PARAM3 fill mAreaName,
     * mLoopName and mContentName, in that order.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private static final String ARG_PARAM3 = "param3";

    @ViewInject(R.id.plate_name)
    private TextView plateName;//板块

    /**
     * The f_ and s_ views come in pairs, one per column, for maximum, minimum and average area.
     * Each is written from the matching key of arr_area_result.
     */
    @ViewInject(R.id.label_1_1_1)
    private TextView f_max_area;

    @ViewInject(R.id.label_1_2_1)
    private TextView s_max_area;

    @ViewInject(R.id.label_2_1_1)
    private TextView f_min_area;

    @ViewInject(R.id.label_2_2_1)
    private TextView s_min_area;

    @ViewInject(R.id.label_3_1_1)
    private TextView f_avg_area;

    @ViewInject(R.id.label_3_2_1)
    private TextView s_avg_area;

    /**
     * Price values come from arr_price_result under the same f_/s_ pairing as the area values.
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
     * These name labels get a fixed literal prefix plus the house name from the reply, for example
     * the prefix followed by the value of f_max_price_house_name.
     */
    @ViewInject(R.id.label_7_1)
    private TextView f_max_price_house_name;

    @ViewInject(R.id.label_7_3)
    private TextView s_max_price_house_name;

    @ViewInject(R.id.label_8_1)
    private TextView f_min_price_house_name;

    @ViewInject(R.id.label_8_3)
    private TextView s_min_price_house_name;

    @ViewInject(R.id.label_1_1)
    private TextView f_max_area_house_name;

    @ViewInject(R.id.label_1_3)
    private TextView s_max_area_house_name;

    @ViewInject(R.id.label_2_1)
    private TextView f_min_area_house_name;

    @ViewInject(R.id.label_2_3)
    private TextView s_min_area_house_name;

    @ViewInject(R.id.district_name)
    private TextView districtName;//区县

    @ViewInject(R.id.content_name)
    private TextView contentName;//座落

    /**
     * Three rows of the area-type top list. Row n shows element n-1 of arr_area_topN, or is
     * blanked when the array is shorter.
     */
    @ViewInject(R.id.label_4_1)
    private TextView huxing_mian_ji_1;

    @ViewInject(R.id.label_5_1)
    private TextView huxing_mian_ji_2;

    @ViewInject(R.id.label_6_1)
    private TextView huxing_mian_ji_3;

    @ViewInject(R.id.label_4_3)
    private TextView huxing_bili_1;

    @ViewInject(R.id.label_5_3)
    private TextView huxing_bili_2;

    @ViewInject(R.id.label_6_3)
    private TextView huxing_bili_3;

    /**
     * Three rows of the age top list, filled from arr_age_topN by the same rule as the area rows.
     */
    @ViewInject(R.id.label_10_1)
    private TextView age_type_1;

    @ViewInject(R.id.label_11_1)
    private TextView age_type_2;

    @ViewInject(R.id.label_12_1)
    private TextView age_type_3;

    @ViewInject(R.id.label_10_3)
    private TextView age_bili_1;

    @ViewInject(R.id.label_11_3)
    private TextView age_bili_2;

    @ViewInject(R.id.label_12_3)
    private TextView age_bili_3;

    /**
     * Its checked id decides which one of the three panel layouts is visible.
     */
    @ViewInject(R.id.land_radio)
    private RadioGroup radioGroup;

    /**
     * Set directly from the s_area_type, f_area_type and age_type strings of the reply data.
     */
    @ViewInject(R.id.zhuli_huxing_type)
    private TextView zhuliHuxingType;
    @ViewInject(R.id.huxing_type)
    private TextView huxingType;

    @ViewInject(R.id.age_type)
    private TextView ageType;

    private View houseTypeView;

    private PointerPopupWindow pop;

    /**
     * Header texts from the arguments, read once in onCreate and applied in onCreateView.
     */
    private String mAreaName;
    private String mLoopName;
    private String mContentName;

    /**
     * Only read by onButtonPressed and cleared in onDetach.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Request filters. These hold defaults until the first RefreshEvent and are sent as body
     * parameters by getData.
     */
    private String district_id="0";
    private String  plate_id="0";//板块id
    private String loop_id="0";//座落 环路
    private String volume_rate_id="0";
    private String house_type_id="0";
    private String district_name="全市";
    private String plate_name="全区";
    private String loop_name="";
    private String time1;
    private String time2;

    private String money_square="0";//总价类型  默认0
    private String volume_name="";
    private String money_name="";

    /**
     * No RefreshEvent writes house_type_plus_id or house_type_id, so every request sends their
     * initial values. to_date is replaced by each event and also feeds the ak hash.
     */
    private  String  house_type_plus_id="1";
    private  String to_date="1";

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @param param3 Parameter 3.
     * @return A new instance of fragment DesignFragment.
     */
    public static DesignFragment newInstance(String param1, String param2, String param3) {
        // Stores the three strings in the arguments Bundle, so onCreate can read them again when
        // the framework recreates the fragment.
        DesignFragment fragment = new DesignFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putString(ARG_PARAM3, param3);
        fragment.setArguments(args);
        return fragment;
    }

    public DesignFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If no arguments were given, mAreaName to mContentName stay null. onCreateView treats a null
        // plate or location name as hidden.
        if (getArguments() != null) {
            mAreaName = getArguments().getString(ARG_PARAM1);
            mLoopName = getArguments().getString(ARG_PARAM2);
            mContentName = getArguments().getString(ARG_PARAM3);
        }
        // registerSticky delivers the last posted RefreshEvent, if one exists, as soon as this
        // fragment registers, so a fragment created after a filter change still loads data for it.
        EventBus.getDefault().registerSticky(this);
    }


    /**
     * EventBus runs this on the main thread. Each event replaces nine filter fields and starts a
     * new request, so rapid events send several requests, and their callbacks update the views in
     * whatever order replies arrive.
     */
    public void onEventMainThread(RefreshEvent event){
        to_date=event.getToDate();
        time1=event.getTime1();
        time2=event.getTime2();
        district_id=event.getDistrictId();
        plate_id=event.getPlateId();
        plate_name=event.getPlateName();
        volume_rate_id=event.getVolumeRateId();
        money_square=event.getMoneySquare();
        loop_id=event.getLoopId();
        getData();
    }

    /**
     * A fresh HttpUtils and RequestParams are built on every call, so each request carries the
     * filter values current at call time.
     */
    private void getData() {
        HttpUtils httpUtils=new HttpUtils();
        RequestParams params=new RequestParams();
        // ak is the md5 from UtileTools over Constants.KEY joined with to_date, so it changes
        // whenever the event changes to_date.
        params.addBodyParameter("ak", UtileTools.md5(Constants.KEY+to_date));
        params.addBodyParameter("time1",time1);
        params.addBodyParameter("time2",time2);
        params.addBodyParameter("to_date",to_date);
        params.addBodyParameter("plate_id",plate_id);
        params.addBodyParameter("district_id",district_id);
        params.addBodyParameter("house_type_id",house_type_id);
        params.addBodyParameter("house_type_plus_id",house_type_plus_id);
        params.addBodyParameter("loop_id",loop_id);
        // money_square travels as total_price_type_id and volume_rate_id as area_type_id. The
        // server-side names differ from the field names.
        params.addBodyParameter("total_price_type_id",money_square);
        params.addBodyParameter("area_type_id",volume_rate_id);
        // The callback is typed Object, but onSuccess casts result to String, so the body is
        // expected as text.
        httpUtils.send(HttpRequest.HttpMethod.POST, Constants.BASE_URL+"get_desgin_top/", params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                LogUtils.d((String) responseInfo.result);
                JSONTokener tokener=new JSONTokener((String) responseInfo.result);
                try {
                    // The cast to JSONObject fails if the top-level JSON value is not an object.
                    // The catch block below handles that failure too.
                    JSONObject result=(JSONObject) tokener.nextValue();
                    String success=result.getString("result");
                    String msg=result.getString("msg");
                    // data is read before result is compared, so a reply without a data object
                    // throws here even when it reports failure.
                    JSONObject data=result.getJSONObject("data");
                    LogUtils.d(msg);
                    // Only a result equal to Constants.RESULT_SUCCESS updates the views. Any other
                    // value leaves the previous figures on screen.
                    if(success.equals(Constants.RESULT_SUCCESS)){
                        huxingType.setText(data.getString("s_area_type"));
                        zhuliHuxingType.setText(data.getString("f_area_type"));
                        ageType.setText(data.getString("age_type"));
                        JSONObject arr_area_result=data.getJSONObject("arr_area_result");
                        LogUtils.d(arr_area_result.toString());
                        f_max_area_house_name.setText("最大 |"+arr_area_result.getString("f_max_area_house_name"));
                        s_max_area_house_name.setText("最大 |"+arr_area_result.getString("s_max_area_house_name"));
                        f_max_area.setText(arr_area_result.getString("f_max_area"));
                        s_max_area.setText(arr_area_result.getString("s_max_area"));
                        f_min_area_house_name.setText("最小 |"+arr_area_result.getString("f_min_area_house_name"));
                        s_min_area_house_name.setText("最小 |"+arr_area_result.getString("s_min_area_house_name"));
                        f_min_area.setText(arr_area_result.getString("f_min_area"));
                        s_min_area.setText(arr_area_result.getString("s_min_area"));
                        f_avg_area.setText(arr_area_result.getString("f_avg_area"));
                        s_avg_area.setText(arr_area_result.getString("s_avg_area"));

                        // Each getString or getJSONObject throws when its key is missing. Views
                        // written before the throw keep their new text, and later views keep the
                        // old text.
                        JSONArray arr_area_topN=data.getJSONArray("arr_area_topN");
                        // Example: with two elements in arr_area_topN, rows 1 and 2 get area_type
                        // and bili, and row 3 is set to empty strings, so values from an older,
                        // longer reply do not remain.
                        if (arr_area_topN.length()>0){
                            huxing_mian_ji_1.setText(arr_area_topN.getJSONObject(0).getString("area_type"));
                            huxing_bili_1.setText(arr_area_topN.getJSONObject(0).getString("bili"));
                        }else {
                            huxing_mian_ji_1.setText("");
                            huxing_bili_1.setText("");
                        }
                        if (arr_area_topN.length()>1){
                            huxing_mian_ji_2.setText(arr_area_topN.getJSONObject(1).getString("area_type"));
                            huxing_bili_2.setText(arr_area_topN.getJSONObject(1).getString("bili"));
                        }else {
                            huxing_mian_ji_2.setText("");
                            huxing_bili_2.setText("");
                        }
                        if (arr_area_topN.length()>2){
                            huxing_mian_ji_3.setText(arr_area_topN.getJSONObject(2).getString("area_type"));
                            huxing_bili_3.setText(arr_area_topN.getJSONObject(2).getString("bili"));
                        }else {
                            huxing_mian_ji_3.setText("");
                            huxing_bili_3.setText("");
                        }

                        // The same length checks as the area list: an empty arr_age_topN clears
                        // all three age rows.
                        JSONArray arr_age_topN=data.getJSONArray("arr_age_topN");
                        if (arr_age_topN.length()>0){
                            age_type_1.setText(arr_age_topN.getJSONObject(0).getString("age_type"));
                            age_bili_1.setText(arr_age_topN.getJSONObject(0).getString("bili"));
                        }
                        else {
                            age_type_1.setText("");
                            age_bili_1.setText("");

                        }
                        if (arr_age_topN.length()>1){
                            age_type_2.setText(arr_age_topN.getJSONObject(1).getString("age_type"));
                            age_bili_2.setText(arr_age_topN.getJSONObject(1).getString("bili"));
                        }
                        else {
                            age_type_2.setText("");
                            age_bili_2.setText("");

                        }
                        if (arr_age_topN.length()>2){
                            age_type_3.setText(arr_age_topN.getJSONObject(2).getString("age_type"));
                            age_bili_3.setText(arr_age_topN.getJSONObject(2).getString("bili"));
                        }
                        else {
                            age_type_3.setText("");
                            age_bili_3.setText("");
                        }

                        // Prices are read only after both top lists, so a malformed list stops the
                        // update before any price view changes.
                        JSONObject arrPriceResult=data.getJSONObject("arr_price_result");
                        f_max_price.setText(arrPriceResult.getString("f_max_price"));
                        s_max_price.setText(arrPriceResult.getString("s_max_price"));
                        f_min_price.setText(arrPriceResult.getString("f_min_price"));
                        s_min_price.setText(arrPriceResult.getString("s_min_price"));
                        f_avg_price.setText(arrPriceResult.getString("f_avg_price"));
                        s_avg_price.setText(arrPriceResult.getString("s_avg_price"));
                        // The highest and lowest rows use a different literal prefix from the area
                        // labels, followed by the house name.
                        f_max_price_house_name.setText("最高 |"+arrPriceResult.getString("f_max_price_house_name"));
                        s_max_price_house_name.setText("最高 |"+arrPriceResult.getString("s_max_price_house_name"));
                        f_min_price_house_name.setText("最低 |"+arrPriceResult.getString("f_min_price_house_name"));
                        s_min_price_house_name.setText("最低 |"+arrPriceResult.getString("s_min_price_house_name"));
                    }
                } catch (Exception e) {
                    // Any parsing or view error is printed and otherwise ignored. The screen keeps
                    // whatever had been written up to that point.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A failed request is only logged, and the views keep their previous values.
                LogUtils.d(msg);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated without attaching it, because the Fragment attaches the returned
        // view itself.
        View view= inflater.inflate(R.layout.fragment_design_1, container, false);
        // Injection must come before any view field is used below, or those fields would still be
        // null.
        ViewUtils.inject(this,view);
        // mAreaName is shown as given. A null value leaves the district label empty.
        districtName.setText(mAreaName);
        // An empty or null mLoopName, or the value "全部", hides the plate label with GONE, which lets
        // the rest of the layout close the gap.
        if (TextUtils.isEmpty(mLoopName)||mLoopName.equals("全部")) {
            plateName.setVisibility(View.GONE);
        }else {
            plateName.setText(mLoopName);
        }
        // Unlike the plate label, the location label uses INVISIBLE, which keeps its space in the
        // layout when it is hidden.
        if (TextUtils.isEmpty(mContentName)||mContentName.equals("全部")){
            contentName.setVisibility(View.INVISIBLE);
        }else {
            contentName.setText(mContentName);
        }
        // The listener fires only when the check changes. It does not set the initial panel state,
        // which comes from the layout XML.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each case shows one panel and makes the other two INVISIBLE, so the three panels
                // keep their layout space. An unknown id changes nothing.
                switch (checkedId) {
                    case R.id.radio_huxing:
                        // getView() returns the view made in onCreateView, which exists whenever
                        // this listener can fire, because the listener belongs to that view.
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
                    default:
                        break;
                }
            }
        });
        return view;
    }

    /**
     * The call is forwarded only when mListener is set. Otherwise it is dropped.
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

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing mListener here stops onButtonPressed from reaching an activity that is no
        // longer attached.
        mListener = null;
    }


    @Override
    public void onDestroy() {
        // Matches registerSticky in onCreate. Unregistering before super.onDestroy stops event
        // delivery and new requests once the fragment is being destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Callback for an activity to receive the Uri passed to onButtonPressed.
         */
        public void onFragmentInteraction(Uri uri);
    }




}
