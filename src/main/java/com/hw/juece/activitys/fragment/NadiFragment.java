/*
 * Shows land-sale and new-house statistics for one district and plate, filtered by time range and
 * property type. Filter values arrive in a sticky RefreshEvent from EventBus and are stored in
 * fields. Each event then sends three POST requests (block_head, block_land and
 * block_supply_house), and each successful reply fills its own group of injected TextViews. A
 * popup grid of property types sets typeId and sends the same three requests again. A radio group
 * switches which of two layouts is visible. EventBus registration happens in onCreate and ends in
 * onDestroy.
 */
package com.hw.juece.activitys.fragment;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.hw.juece.Constants;
import com.hw.juece.R;
import com.hw.juece.event.RefreshEvent;
import com.hw.juece.utils.ScreenUtils;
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
 * Use the {@link NadiFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class NadiFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    /**
     * Bundle keys written by newInstance and read back in onCreate: param1 holds the plate name
     * and param2 the district name.
     */
    private static final String ARG_PARAM2 = "param2";

    /**
     * Both values come from the arguments and are only used to build the header text in
     * onCreateView.
     */
    private String mPlateName;
    private String mDistrictName;

    /**
     * Cleared in onDetach and null-checked in onButtonPressed, so onButtonPressed does nothing
     * while it is null.
     */
    private OnFragmentInteractionListener mListener;

    @ViewInject(R.id.plate_name)
    private TextView plateName;

    @ViewInject(R.id.land_radio)
    private RadioGroup radioGroup;

    /**
     * These four are filled by getBlockHead: area_num gets all_count, the total price view gets
     * sell_count, and the two below get sum_sell_area and sum_sell_price.
     */
    @ViewInject(R.id.area_num)
    private TextView chengjiaomianji;            // block_head 中 all_count
    @ViewInject(R.id.jy_total_price_num)
    private TextView chengjiaojine;             // block_head 中 sell_count

    @ViewInject(R.id.zongjian_area_num)
    private TextView churangmianji;            // sum_sell_area
    @ViewInject(R.id.start_price_num)
    private TextView churangjine;             // sum_sell_price

    @ViewInject(R.id.junjia)
    private TextView junjia;

    @ViewInject(R.id.loubanjia)
    private TextView loubanjia;                  // 楼板价

    /**
     * The six label_N_1 views form three name/price pairs, one per entry of the jy_price array:
     * 1_1/2_1 take entry 0, 3_1/4_1 entry 1 and 5_1/6_1 entry 2.
     */
    @ViewInject(R.id.label_1_1)
    private TextView lable1_1;   /* 区域名称 jy_price 中 jy_name */
    @ViewInject(R.id.label_2_1)
    private TextView lable2_1;   // 价格 jy_price
    @ViewInject(R.id.label_3_1)
    private TextView lable3_1;
    @ViewInject(R.id.label_4_1)
    private TextView lable4_1;
    @ViewInject(R.id.label_5_1)
    private TextView lable5_1;
    @ViewInject(R.id.label_6_1)
    private TextView lable6_1;

    /**
     * These six views mirror the price labels for the jy_area array, pairing jy_name with area for
     * entries 0, 1 and 2.
     */
    @ViewInject(R.id.label_1_3)
    private TextView lable1_3; // jy_area 中 jy_name 区域名称
    @ViewInject(R.id.label_2_2)
    private TextView lable2_2;   // 面积 area
    @ViewInject(R.id.label_3_3)
    private TextView lable3_3;
    @ViewInject(R.id.label_4_2)
    private TextView lable4_2;
    @ViewInject(R.id.label_5_3)
    private TextView lable5_3;
    @ViewInject(R.id.label_6_2)
    private TextView lable6_2;

    @ViewInject(R.id.daishou_num)
    private TextView daishouNum;

    @ViewInject(R.id.label_9_1)
    private TextView label9_1;
    @ViewInject(R.id.label_9_3)
    private TextView label9_3;

    @ViewInject(R.id.label_10_1)
    private TextView label10_1;
    @ViewInject(R.id.label_11_1)
    private TextView label11_1;

    @ViewInject(R.id.label_12_1)
    private TextView label12_1;
    @ViewInject(R.id.label_13_1)
    private TextView label13_1;
    @ViewInject(R.id.label_13_3)
    private TextView label13_3;

    /**
     * stock_area and stock_count are copied directly from the block_supply_house data object.
     */
    @ViewInject(R.id.label_24_1_1)
    private TextView stock_area;  // 库存面积 stock_area


    @ViewInject(R.id.label_24_2_1)
    private TextView stock_count;  // 库存套数 stock_count

    /**
     * The three label_25/26/27 pairs show house_name and stock_count for the first three
     * stock_rank entries. The _1 view holds the name and the _2 view the count.
     */
    @ViewInject(R.id.label_25_1)
    private TextView label_25_1;   // 库存排名第一楼盘名称

    @ViewInject(R.id.label_25_2)
    private TextView label_25_2;

    @ViewInject(R.id.label_26_1)
    private TextView label_26_1;

    @ViewInject(R.id.label_26_2)
    private TextView label_26_2;

    @ViewInject(R.id.label_27_1)
    private TextView label_27_1;

    @ViewInject(R.id.label_27_2)
    private TextView label_27_2;

    /**
     * Shows the name of the chosen type, copied from the grid button. Tapping it opens the popup
     * that holds typeGrid.
     */
    @ViewInject(R.id.houseType)
    private TextView houseType;                //住宅类型

    @ViewInject(R.id.type_button)
    private Button productTypeBtn;

    /**
     * Built in code in onCreateView rather than injected. Each button's tag is its grid position.
     */
    private GridView typeGrid;                //住宅类型GridView,tag为typeId

    /**
     * Sent as type_id with every request and parsed as an int in getView to highlight the current
     * button. A click on the fourth button (position 3) sets it to "3". The value survives across
     * RefreshEvents.
     */
    private String typeId = "0";                 //默认全部0

    private PointerPopupWindow pop;            //住宅类型

    /**
     * These five filter values are set only in onEventMainThread. Until the first event arrives
     * they are null and are sent as they stand.
     */
    private String time1;
    private String time2;
    private String to_date;
    private String plate_id;
    private String district_id;

    public NadiFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     */
    public static NadiFragment newInstance(String plateName, String districtName) {
        // The two names go into the arguments Bundle, so onCreate can read them back when the
        // fragment is created again.
        NadiFragment fragment = new NadiFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, plateName);
        args.putString(ARG_PARAM2, districtName);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 地块头
     */
    private void getBlockHead() {
        // A new HttpUtils is made per call. The ak value is the md5 of Constants.KEY followed by
        // to_date. Views change only when the reply's result equals RESULT_SUCCESS; otherwise they
        // keep their earlier text. onFailure only logs.
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("ak", UtileTools.md5(Constants.KEY + to_date));
        params.addBodyParameter("time1", time1);
        params.addBodyParameter("time2", time2);
        params.addBodyParameter("to_date", to_date);
        params.addBodyParameter("plate_id", plate_id);
        params.addBodyParameter("district_id", district_id);
        params.addBodyParameter("type_id", typeId);
        httpUtils.send(HttpRequest.HttpMethod.POST, Constants.BASE_URL + "block_head/", params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                LogUtils.d((String) responseInfo.result);
                // The result is cast to String. If nextValue yields something other than a
                // JSONObject, the cast throws inside the try and is caught below.
                JSONTokener jsonParser = new JSONTokener((String) responseInfo.result); //将返回的内容转换成JSONObject
                try {
                    JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
                    String result = jsonObject.getString("result");
                    String msg = jsonObject.getString("msg");  /*后台返回的消息*/
                    // data is read before result is checked, so a reply without a data object
                    // lands in the catch even when result is not success.
                    JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                    LogUtils.d(msg);
                    if (result.equals(Constants.RESULT_SUCCESS)) {
                        churangmianji.setText(jsonObject1.getString("sum_sell_area"));
                        churangjine.setText(jsonObject1.getString("sum_sell_price"));
                        chengjiaomianji.setText(jsonObject1.getString("all_count"));
                        chengjiaojine.setText(jsonObject1.getString("sell_count"));
                    }

                } catch (Exception e) {
                    // Any parse error or missing key stops the update at that point. Views already
                    // set keep their new text, and the rest keep their old text.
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
     * 地块列表
     */
    private void getBlockList() {
        // Builds the same request as getBlockHead, including the to_date-based ak, but posts to
        // block_land/.
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("ak", UtileTools.md5(Constants.KEY + to_date));
        params.addBodyParameter("time1", time1);
        params.addBodyParameter("time2", time2);
        params.addBodyParameter("to_date", to_date);
        params.addBodyParameter("plate_id", plate_id);
        params.addBodyParameter("district_id", district_id);
        params.addBodyParameter("type_id", typeId);
        httpUtils.send(HttpRequest.HttpMethod.POST, Constants.BASE_URL + "block_land/", params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                LogUtils.d((String) responseInfo.result);
                JSONTokener jsonParser = new JSONTokener((String) responseInfo.result); //将返回的内容转换成JSONObject
                try {
                    JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
                    String result = jsonObject.getString("result");
                    jsonObject.getString("msg");  /*后台返回的消息*/
                    // Both arrays are read before the result check. If either is missing the whole
                    // reply ends in the catch, and no label changes.
                    JSONArray jsonArray1 = jsonObject.getJSONObject("data").getJSONArray("jy_price");     // 价格集合
                    JSONArray jsonArray2 = jsonObject.getJSONObject("data").getJSONArray("jy_area");      // 面积集合
                    if (result.equals(Constants.RESULT_SUCCESS)) {
                        // Each of the three slots is filled only if the array is long enough and
                        // is cleared otherwise. With two jy_price entries, for example, slots one
                        // and two are filled and lable5_1/lable6_1 become empty.
                        if (jsonArray1.length() > 0) {
                            lable1_1.setText(jsonArray1.getJSONObject(0).getString("jy_name"));
                            lable2_1.setText(jsonArray1.getJSONObject(0).getString("jy_price"));
                        }else {
                            lable1_1.setText("");
                            lable2_1.setText("");
                        }
                        if (jsonArray1.length() > 1) {
                            lable3_1.setText(jsonArray1.getJSONObject(1).getString("jy_name"));
                            lable4_1.setText(jsonArray1.getJSONObject(1).getString("jy_price"));
                        }else {
                            lable3_1.setText("");
                            lable4_1.setText("");
                        }
                        if (jsonArray1.length() > 2) {
                            lable5_1.setText(jsonArray1.getJSONObject(2).getString("jy_name"));
                            lable6_1.setText(jsonArray1.getJSONObject(2).getString("jy_price"));
                        }else {
                            lable5_1.setText("");
                            lable6_1.setText("");
                        }
                        if (jsonArray2.length() > 0) {
                            lable1_3.setText(jsonArray2.getJSONObject(0).getString("jy_name"));
                            lable2_2.setText(jsonArray2.getJSONObject(0).getString("area"));
                        }else {
                            lable1_3.setText("");
                            lable2_2.setText("");
                        }
                        if (jsonArray2.length() > 1) {
                            lable3_3.setText(jsonArray2.getJSONObject(1).getString("jy_name"));
                            lable4_2.setText(jsonArray2.getJSONObject(1).getString("area"));
                        }else {
                            lable3_3.setText("");
                            lable4_2.setText("");
                        }
                        if (jsonArray2.length() > 2) {
                            lable5_3.setText(jsonArray2.getJSONObject(2).getString("jy_name"));
                            lable6_2.setText(jsonArray2.getJSONObject(2).getString("area"));
                        }else {
                            lable5_3.setText("");
                            lable6_2.setText("");

                        }
                    }
                } catch (Exception e) {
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
     * 新房供应
     */
    private void getBlockNewHouse() {
        // Unlike the other two requests, ak here is the md5 of Constants.KEY followed by
        // district_id, not to_date.
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("ak", UtileTools.md5(Constants.KEY + district_id));
        params.addBodyParameter("time1", time1);
        params.addBodyParameter("time2", time2);
        params.addBodyParameter("to_date", to_date);
        params.addBodyParameter("plate_id", plate_id);
        params.addBodyParameter("district_id", district_id);
        params.addBodyParameter("type_id", typeId);
        httpUtils.send(HttpRequest.HttpMethod.POST, Constants.BASE_URL + "block_supply_house/", params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                LogUtils.d((String) responseInfo.result);
                JSONTokener jsonParser = new JSONTokener((String) responseInfo.result);//将返回的内容转换成JSONObject
                try {
                    JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
                    String result = jsonObject.getString("result");
                    String msg = jsonObject.getString("msg");  /*后台返回的消息*/
                    JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                    LogUtils.d(msg);
                    if (result.equals(Constants.RESULT_SUCCESS)) {
                        // 清空界面
                        stock_area.setText("");
                        stock_count.setText("");
                        label_25_1.setText("");
                        label_26_1.setText("");
                        label_27_1.setText("");
                        label_25_2.setText("");
                        label_26_2.setText("");
                        label_27_2.setText("");

                        stock_area.setText(jsonObject1.getString("stock_area"));
                        stock_count.setText(jsonObject1.getString("stock_count"));
                        JSONArray jsonArray = jsonObject1.getJSONArray("stock_rank");
                        if (jsonArray.length()>0){
                            label_25_1.setText(jsonArray.getJSONObject(0).getString("house_name"));
                            label_25_2.setText(jsonArray.getJSONObject(0).getString("stock_count"));
                        }
                        if (jsonArray.length()>1){
                            label_26_1.setText(jsonArray.getJSONObject(1).getString("house_name"));
                            label_26_2.setText(jsonArray.getJSONObject(1).getString("stock_count"));
                        }
                        if (jsonArray.length()>2){
                            label_27_1.setText(jsonArray.getJSONObject(2).getString("house_name"));
                            label_27_2.setText(jsonArray.getJSONObject(2).getString("stock_count"));
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.d(s);
            }
        });
    }

    /*=====================================以下为事件通信部分====================================*/
    public void onEventMainThread(RefreshEvent event) {
        // EventBus calls methods with this name on the main thread. The fields are stored first
        // because all three requests read them when building their parameters. typeId is not part
        // of the event, so the last chosen type still applies.
        time1 = event.getTime1();
        time2 = event.getTime2();
        to_date = event.getToDate();
        plate_id = event.getPlateId();
        district_id = event.getDistrictId();
        getBlockHead();
        getBlockList();
        getBlockNewHouse();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mPlateName = getArguments().getString(ARG_PARAM1);
            mDistrictName = getArguments().getString(ARG_PARAM2);
        }
        // Sticky registration hands over the last RefreshEvent posted before this fragment
        // existed, so the first load starts without a new post.
        EventBus.getDefault().registerSticky(this); //注册
    }

    /**
     * 自定义Type button
     */
    static class ViewHolder {
        /**
         * Holds the two child views of one grid cell, stored as the cell's tag so a reused cell
         * skips findViewById.
         */
        Button name;
        ImageView check;
    }

    /**
     * Reads typeData, typeId, pop and the views of the enclosing fragment directly. getItem
     * returns null and getItemId returns 0, so cells are handled by position alone.
     */
    class MyGridAdapter extends BaseAdapter {

        private Context mContext;

        private LayoutInflater mLayoutInflater;

        @Override
        public int getCount() {
            // The item count comes from typeData. If parsing typeString failed, the adapter is
            // never set, so this is only reached once typeData is filled.
            return typeData.length();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public MyGridAdapter(Context context) {
            mContext = context;
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A cell is inflated only when none is offered for reuse; a reused cell gets its
            // holder back from its tag.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.product_type_grid_view_item_nadi, null);
                viewHolder = new ViewHolder();
                viewHolder.name = (Button) convertView.findViewById(R.id.grid_item_name);
                viewHolder.check = (ImageView) convertView.findViewById(R.id.grid_item_checked);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            try {
                // The position stored here is the only source of typeId. The click handler turns
                // it into a string, so the button's index doubles as the type id.
                viewHolder.name.setTag(position);
                //当前选中的类型显示灰色背景
                if (position == Integer.parseInt(typeId)) {
                    viewHolder.name.setBackgroundColor(getResources().getColor(R.color.gray));
                } else {
                    viewHolder.name.setBackgroundColor(getResources().getColor(R.color.nadi_title_bg));
                }
                // A new listener is set on every bind. A click stores the new typeId, copies the
                // button text to houseType, closes the popup and reloads all three requests.
                viewHolder.name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        typeId =v.getTag() + "";      //点击后修改typeId
                        houseType.setText(((Button) v).getText());
                        pop.dismiss();
                        getBlockHead();
                        getBlockList();
                        getBlockNewHouse();
                        // Rebinding the cells moves the gray highlight to the newly picked button.
                        myGridAdapter.notifyDataSetChanged();//视图完成更新
                    }
                });
                // Position 0 always shows "全部" without reading typeData, and its tag still yields
                // typeId "0", the default that means all types.
                if (position == 0) { // 默认第一个是  全部
                    viewHolder.name.setText("全部");
                } else {
                    // Only the name field of the entry at this index is read. Its type field is
                    // ignored, because the id sent is the position.
                    String tem = typeData.getJSONObject(position).getString("name");
                    viewHolder.name.setText(tem);
                }
                // The check image is hidden for every cell; the selection shows only through the
                // background color.
                viewHolder.check.setVisibility(View.GONE);
            } catch (Exception e) {
                // A failed lookup leaves the cell with whatever text and color it had from an
                // earlier bind.
                e.printStackTrace();
            }
            return convertView;
        }
    }

    private MyGridAdapter myGridAdapter;
    /**
     * Parsed from typeString in onCreateView. getCount reads its length.
     */
    private JSONArray typeData;                               //住宅类型的数组
    /**
     * Eight entries of local data. Position 0 is shown as the all-types choice.
     */
    private final static String typeString = "[{\"name\":\"全部\",\"type\":\"0\"},{\"name\":\"住宅\",\"type\":\"1\"},{\"name\":\"商业\",\"type\":\"2\"},{\"name\":\"办公\",\"type\":\"3\"},{\"name\":\"商办\",\"type\":\"4\"},{\"name\":\"商住\",\"type\":\"5\"},{\"name\":\"住办\",\"type\":\"6\"},{\"name\":\"综合\",\"type\":\"7\"}]";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_nadi, container, false);
        // Fills every @ViewInject field from the inflated view. It must run before any of those
        // fields is touched below.
        ViewUtils.inject(this, view);

        // The header shows mDistrictName followed by mPlateName, with a null value treated as empty.
        plateName.setText((mDistrictName == null ? "" : mDistrictName) + (mPlateName == null ? "" : mPlateName));
        // Tapping the header closes the hosting activity.
        plateName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        //实现rediobutton切换界面
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radio_tudi:
                        getView().findViewById(R.id.nadi_land_layout).setVisibility(View.VISIBLE);
                        getView().findViewById(R.id.nadi_newhoust_layout).setVisibility(View.INVISIBLE);
                        break;
                    case R.id.radio_xinfang:
                        getView().findViewById(R.id.nadi_land_layout).setVisibility(View.INVISIBLE);
                        getView().findViewById(R.id.nadi_newhoust_layout).setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }
        });

        // Toggles this button's selected state and shows typeGrid while selected. typeGrid is read
        // at click time, so being assigned further down is enough.
        productTypeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(!v.isSelected());//切换选中状态
                if (v.isSelected()) {
                    typeGrid.setVisibility(View.VISIBLE);
                } else {
                    typeGrid.setVisibility(View.GONE);
                }
            }
        });



        //住宅类型按钮
        typeGrid = new GridView(getContext());
        // Six columns fit the eight types into two rows: six in the first and two in the second.
        typeGrid.setNumColumns(6);
        typeGrid.setBackgroundColor(getResources().getColor(R.color.white));
        typeGrid.setHorizontalSpacing(35);
        typeGrid.setVerticalSpacing(35);
        typeGrid.setPadding(20, 20, 20, 20);

        // The popup is the screen width minus 60 px, and its content is the same typeGrid.
        pop = new PointerPopupWindow(getActivity(), ScreenUtils.getScreenWidth(getActivity()) - 60);
        pop.setContentView(typeGrid);
        pop.setMarginScreen(20);
        pop.setAlignMode(PointerPopupWindow.AlignMode.AUTO_OFFSET);
        pop.setPointerImageRes(R.drawable.ic_popup_pointer_white);
        houseType.setOnClickListener(new View.OnClickListener() {           //住宅类型点击事件
            @Override
            public void onClick(View v) {
                pop.showAsPointer(v);                //显示View
            }
        });
        // The adapter is set only if typeString parses. If parsing fails, the grid stays empty and
        // getCount is never called.
        try {
            typeData = new JSONArray(typeString);
            myGridAdapter = new MyGridAdapter(getActivity());
            typeGrid.setAdapter(myGridAdapter);               //设置本地静态数据适配器
        } catch (Exception e) {
            e.printStackTrace();
        }




        return view;
    }

    /**
     * Forwards the Uri to mListener when one is set.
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
        // Dropping the reference after detach keeps the fragment from calling a listener that is
        // no longer attached.
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onDestroy() {
        // Unregistering stops EventBus from delivering RefreshEvents to a destroyed fragment,
        // whose handler would start requests that write to its views.
        EventBus.getDefault().unregister(this);//销毁之前先注销
        super.onDestroy();
    }

    /**
     * Callback type for passing a Uri out of the fragment through onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
