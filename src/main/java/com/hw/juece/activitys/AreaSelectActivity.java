/*
 * Builds a filter screen for district, plate within a district, loop entry, price band and area
 * band, and hands the picks to MarketingActivity. Districts come from a cached preference string,
 * fetched from get_district/ when that cache is empty, and are laid out as a hand-built six-column
 * table whose cells keep their state in view tags. Loop, price and area come from static JSON
 * strings shown through GridView adapters. Plates are fetched for each district and added as an
 * extra table row. Every group is single-choice, backed by a Boolean list parallel to its
 * JSONArray, and clicks update the string fields that doSearch copies into a
 * SelectAreaFinishedEvent. The groups limit each other: a district choice enables only the loop
 * entries that list it, a loop choice greys out districts outside its list, and price and area
 * clear each other.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.hw.juece.Constants;
import com.hw.juece.R;
import com.hw.juece.event.SelectAreaFinishedEvent;
import com.hw.juece.utils.UtileTools;
import com.hw.juece.widget.MyGridView;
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

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 区域选择
 */
public class AreaSelectActivity extends BaseActivity {

    /**
     * Filled by ViewUtils.inject in onCreate and null until then, so nothing may touch these views
     * before that call.
     */
    @ViewInject(R.id.action_bar_title)
    private TextView titleView;

    @ViewInject(R.id.left_imbt)
    private ImageButton backButton;

    @ViewInject(R.id.loop_gride_view)
    private GridView loopGridView;

    @ViewInject(R.id.table_layout)
    private TableLayout districtLayout;

    //商圈的筛选 , 单选
    private LoopGridAdapter loopGridAdapter;
    private PriceGridAdapter priceGridAdapter;
    private AreaGridAdapter areaGridAdapter;

    //面积筛选
    private static final String areaString = "[{\"name\":\"全部\",\"type\":\"0\"},{\"name\":\"65㎡以下\",\"type\":\"1\"},{\"name\":\"66-80㎡\",\"type\":\"2\"},{\"name\":\"81-100㎡\",\"type\":\"3\"},{\"name\":\"101-125㎡\",\"type\":\"4\"},{\"name\":\"126-150㎡\",\"type\":\"5\"},{\"name\":\"151-180㎡\",\"type\":\"6\"},{\"name\":\"181-220㎡\",\"type\":\"7\"},{\"name\":\"221-300㎡\",\"type\":\"8\"},{\"name\":\"300㎡以上\",\"type\":\"9\"}]";
    @ViewInject(R.id.area_gride_view)
    private GridView areaGridView;
    /**
     * Parsed from areaString in onCreate; areaDataCheck holds one flag per entry at the same index
     * and starts all false, so no area band is marked at first.
     */
    private JSONArray areaData;
    private ArrayList<Boolean> areaDataCheck;

    //商圈数据 . 单选
    private static final String loopString = "[{\"name\":\"全部\",\"type\":\"0\",\"district\":[0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19]},{\"name\":\"内环\",\"type\":\"1\",\"district\":[0,1,2,3,4,5,8,9,11,12,13]},{\"name\":\"中内环间\",\"type\":\"2\",\"district\":[0,1,2,3,5,6,8,10,11,12,13]},{\"name\":\"中外环间\",\"type\":\"3\",\"district\":[0,1,2,3,5,6,8,10,11,12,13,15]},{\"name\":\"外环以外\",\"type\":\"4\",\"district\":[0,1,5,6,7,8,10,14,15,16,17,19]}]";
    /**
     * Each entry's district array lists the numeric district ids allowed under that entry; both
     * LoopGridAdapter and reloadDistrict test against it.
     */
    private JSONArray loopData;
    private ArrayList<Boolean> loopDataCheck;
    /**
     * The district array of the loop entry clicked last; it stays null until the first loop click,
     * which is the only path that calls reloadDistrict.
     */
    private JSONArray districtArray;

    //价格筛选 . 单选
    @ViewInject(R.id.price_gride_view)
    private GridView priceGridView;
    private static final String priceString = "[{\"name\":\"全部\",\"type\":\"0\"},{\"name\":\"小于300万\",\"type\":\"1\"},{\"name\":\"300到500万\",\"type\":\"2\"},{\"name\":\"500到800万\",\"type\":\"3\"},{\"name\":\"800到1500万\",\"type\":\"4\"},{\"name\":\"1500万以上\",\"type\":\"5\"}]";
    /**
     * Parsed from priceString; priceDataCheck is parallel to it and starts all false.
     */
    private JSONArray priceData;
    private ArrayList<Boolean> priceDataCheck;

    /**
     * The one extra row holding the plate grid; null until the first successful plate fetch,
     * replaced on each later fetch, and hidden when the first district cell is clicked.
     */
    private TableRow plateTableRow;
    private MyGridView plateGridView;
    private MyPlateAdapter plateAdapter;
    /**
     * Rebuilt on each plate fetch, with only index 0 starting checked in plateDataCheck.
     */
    private JSONArray plateData;
    private ArrayList<Boolean> plateDataCheck;

    //区域选择 .
    private ArrayList<Boolean> districtDataCheck; //默认是 全市 , 单选
    /**
     * Parsed from the default_area preference; each object carries district_name and district_id,
     * and the id is kept as a string that reloadDistrict later parses as an int.
     */
    private JSONArray districtData;
    /**
     * Cell views in the same order as districtData, so index i here, in districtData and in
     * districtDataCheck always names the same district.
     */
    private List<View> districtList;

    //所有选择的数据结果
    private String district_id = "0";
    /**
     * A district click resets plate_id to "0" and plate_name to its default, so a plate choice
     * never outlives its district.
     */
    private String plate_id = "0";
    private String loop_id = "0";
    private String volume_rate_id = "0";
    private String house_type_id = "0";

    private String district_name = "全市";
    private String plate_name = "全区";
    private String loop_name = "";
    /**
     * Starts empty; a price click sets it to the clicked index as text and an area click sets it
     * to "0".
     */
    private String money_square = "";
    private String volume_name = "";
    private String money_name = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area_select);

        // getActionBar is used without a null check, so the activity's theme must supply an action
        // bar; the inflated custom view replaces the title area.
        ActionBar actionBar = getActionBar();
        ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.marketing_title_bg));
        actionBar.setBackgroundDrawable(colorDrawable);
        getActionBar().setDisplayShowCustomEnabled(true);
        View actionbarLayout = LayoutInflater.from(this).inflate(R.layout.action_layout, null);
        getActionBar().setCustomView(actionbarLayout);
        // Injection runs after both setContentView and setCustomView, so fields can be found in
        // either the content layout or the custom action bar view.
        ViewUtils.inject(this);

        titleView.setText("选择区域");
        titleView.setTextColor(getResources().getColor(R.color.white));
        backButton.setImageDrawable(getResources().getDrawable(R.drawable.white_arrow));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The three static strings must be parsed before initComponent, because the adapters it
        // creates read loopData, priceData and areaData for their counts.
        try {
            loopData = new JSONArray(loopString);
            LogUtils.d(loopData.toString());

            loopDataCheck = new ArrayList<>();
            for(int i = 0; i < loopData.length(); i++) {
                loopDataCheck.add(false);
            }

            priceData = new JSONArray(priceString);
            priceDataCheck = new ArrayList<>();
            for(int i = 0; i < priceData.length(); i++) {
                priceDataCheck.add(false);
            }

            areaData = new JSONArray(areaString);
            areaDataCheck = new ArrayList<>();
            for(int i = 0; i < areaData.length(); i++) {
                areaDataCheck.add(false);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        // Either builds the district table from the cache or starts the district fetch, then wires
        // the loop, price and area grids in both cases.
        initComponent();
    }

    /**
     * On success the raw data string is cached under default_area and initComponent is called
     * again; that second pass finds the cache and builds the table.
     */
    private void getDistrict() {
        showProgressOnly();
        HttpUtils httpUtils = new HttpUtils();
        LogUtils.d(UtileTools.md5(Constants.KEY));
        RequestParams params = new RequestParams();
        // Here ak is the md5 of Constants.KEY alone, while get_plate appends the district id
        // before hashing.
        params.addBodyParameter("ak", UtileTools.md5(Constants.KEY));
        params.addBodyParameter("is_new", "1");

        httpUtils.send(HttpRequest.HttpMethod.POST, Constants.BASE_URL + "get_district/",
                       params,
                       new RequestCallBack<Object>() {
                           @Override
                           public void onSuccess(ResponseInfo<Object> responseInfo) {
                               // The progress shown at the start is dismissed on both the success
                               // and the failure path.
                               hideProgressDialog();

                               LogUtils.d((String) responseInfo.result);
                               try {
                                   // The body must be a JSON object with result and msg, plus data
                                   // on success; any parse or cast error ends in the catch and
                                   // leaves the screen without a district table.
                                   JSONObject obj = (JSONObject) new JSONTokener((String) responseInfo.result).nextValue();
                                   String result = obj.getString("result");
                                   String msg = obj.getString("msg");
                                   if(result.equals(Constants.RESULT_SUCCESS)) {
                                       String data = obj.getString("data");
                                       // The cache is written first because initComponent reads
                                       // the preference, not this local string.
                                       UtileTools.saveSharedPerference(AreaSelectActivity.this, "default_area", data);
                                       // This second pass also creates fresh loop, price and area
                                       // adapters, replacing the ones set up in the first pass.
                                       initComponent();
                                   } else {
                                       Crouton.makeText(AreaSelectActivity.this, msg, Style.ALERT).show();
                                   }
                               } catch (Exception e) {
                                   e.printStackTrace();
                               }
                           }

                           @Override
                           public void onFailure(HttpException e, String s) {
                               hideProgressDialog();
                               LogUtils.d(s);
                               Crouton.makeText(AreaSelectActivity.this, s, Style.ALERT).show();
                           }
                       });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // action_settings is consumed here; the home item finishes the screen and is still passed
        // on to the superclass.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        if(id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }


    private void initComponent() {
        // An empty preference means nothing is cached, so the table is skipped in this pass and
        // built when getDistrict's success callback calls back in.
        String data = UtileTools.getSharedPreference(this, "default_area", "");
        if(TextUtils.isEmpty(data)) {
            getDistrict();
        } else {
            try {
                districtData = new JSONArray(data);

                districtDataCheck = new ArrayList<>();
                //设置全市是check 状态
                for (int i = 0; i < districtData.length(); i++) {
                    // Only index 0 starts checked, which matches the initial district_id "0" and
                    // the default district_name.
                    districtDataCheck.add(i == 0);
                }
                int column = 6;
                int linenum;
                // Rows needed for six columns, rounded up: 20 districts give 20/6 = 3.33, so 4
                // rows, and the last row holds 2 cells.
                linenum = (int) Math.ceil((float) districtData.length() / column);
                LogUtils.d("-------the linenum is " + linenum);
                // countNum runs across all rows, so it is the cell's index in districtData,
                // districtList and districtDataCheck.
                int countNum = 0;
                districtList = new ArrayList<>();
                for (int k = 0; k < linenum; k++) {
                    //动态生成TableRow
                    TableRow tableRow = new TableRow(this);
                    tableRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                    tableRow.setPadding(10, 0, 10, 0);
                    // 动态生成区域项
                    for (int j = 0; j < column; j++) {
                        View convertView = LayoutInflater.from(this).inflate(R.layout.type_grid_view_item_for_marketing, null);

                        ViewHolder viewHolder = new ViewHolder();
                        // Width 0 with weight 1 gives each cell an equal share of its row.
                        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT);
                        layoutParams.weight = 1;
                        viewHolder.name = (TextView) convertView.findViewById(R.id.grid_item_name);
                        viewHolder.check = (ImageView) convertView.findViewById(R.id.grid_item_checked);
                        if (districtDataCheck.get(countNum)) {
                            viewHolder.name.setTextColor(getResources().getColor(R.color.marketing_title_bg));
                        } else {
                            viewHolder.name.setTextColor(getResources().getColor(R.color.area_select_lable));
                        }

                        viewHolder.check.setVisibility(districtDataCheck.get(countNum) ? View.VISIBLE : View.INVISIBLE);
                        // Only the first cell of each row gets the extra left margin of 20.
                        if (j == 0) layoutParams.setMargins(20, 0, 0, 0);
                        convertView.setLayoutParams(layoutParams);

                        String tem = districtData.getJSONObject(countNum).getString("district_name");
                        String districtId = districtData.getJSONObject(countNum).getString("district_id");
                        viewHolder.name.setText(tem);
                        // Only the label on screen is replaced for the first cell; its
                        // district_name tag keeps the name from the data, and a click copies that
                        // tag into district_name.
                        if (k == 0 && j == 0) {
                            viewHolder.name.setText("全市");
                        }
                        // The ViewHolder is the unkeyed default tag, which reloadDistrict and the
                        // redraw loop read back; the keyed tags carry position, name, id and the
                        // enabled flag.
                        convertView.setTag(viewHolder);
                        convertView.setTag(R.id.district_position, countNum);
                        convertView.setTag(R.id.district_name, tem);
                        // Every cell starts clickable; only reloadDistrict, run after a loop
                        // choice, turns cells off.
                        convertView.setTag(R.id.district_enable, true);
                        convertView.setTag(R.id.district_id, districtId);
                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                boolean enable = (boolean) v.getTag(R.id.district_enable);
                                // A greyed-out cell ignores the click entirely, so the district,
                                // plate and loop state stay as they were.
                                if (enable) {
                                    int pos = (int) v.getTag(R.id.district_position);
                                    String id = (String) v.getTag(R.id.district_id);
                                    district_id = id;
                                    district_name = (String) v.getTag(R.id.district_name);
                                    // Choosing a district drops any plate choice, because plates
                                    // belong to the district picked before.
                                    plate_id = "0";
                                    plate_name = "全区";
                                    // Single choice: only the clicked position stays true.
                                    // districtList and districtDataCheck share the same indices, so
                                    // the redraw loop below can index both with i.
                                    for (int i = 0; i < districtData.length(); i++) { //list size
                                        districtDataCheck.set(i, i == pos);        //当为true的时 , 点亮; 其他区域 false ,且进行更新
                                    }

                                    for (int i = 0; i < districtList.size(); i++) {
                                        View view = districtList.get(i);
                                        ViewHolder holder = (ViewHolder) view.getTag();
                                        holder.check.setVisibility(districtDataCheck.get(i) ? View.VISIBLE : View.INVISIBLE);
                                        if (districtDataCheck.get(i)) {
                                            holder.name.setTextColor(getResources().getColor(R.color.marketing_title_bg));
                                        } else {
                                            holder.name.setTextColor(getResources().getColor(R.color.area_select_lable));
                                        }
                                    }

                                    //全市的篮子不应该有板块选择
                                    if (pos == 0) {
                                        // The first cell has no plates, so an existing plate row
                                        // is only hidden; the next getPlate removes it before
                                        // adding a new one.
                                        if (plateTableRow != null) plateTableRow.setVisibility(View.GONE);
                                    } else {
                                        //获取板块数据
                                        getPlate(id, pos);
                                    }

                                    // Redraws the loop grid so its entries are enabled or greyed
                                    // out against the new district_id, and clears the loop choice
                                    // when the first cell was picked.
                                    reloadLoop();
                                }
                            }
                        });
                        districtList.add(convertView);
                        tableRow.addView(convertView);
                        countNum++; //gride view 状态
                        // Stops once every district has a cell, so the last row may hold fewer
                        // than six. This also keeps countNum from reading past the end of
                        // districtData.
                        if (countNum >= districtData.length()) break;
                    }

                    districtLayout.addView(tableRow); //添加到表格中
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // These grids are set up even when the district table could not be built yet, and again on
        // the second pass after a fetch.
        loopGridAdapter = new LoopGridAdapter(this);
        loopGridView.setAdapter(loopGridAdapter);
        loopGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // canClick is written by LoopGridAdapter.getView for this very cell, so a
                // greyed-out entry only logs.
                ViewHolder holder = (ViewHolder) view.getTag();
                if(!holder.canClick) {
                    LogUtils.d("------- loop grid view can not click");
                } else {
                    // Clearing all flags and then setting one gives single choice: tapping entry 2
                    // leaves only index 2 true.
                    for(int i = 0; i < loopDataCheck.size(); i++) loopDataCheck.set(i, false);
                    loopDataCheck.set(position, true);
                    loopGridAdapter.notifyDataSetChanged();
                    try {
                        JSONObject obj = loopData.getJSONObject(position);
                        loop_id = obj.getString("type");
                        loop_name = obj.getString("name");
                        // The entry's district list is stored before reloadDistrict runs, because
                        // reloadDistrict reads the field rather than taking an argument.
                        districtArray = obj.getJSONArray("district");
                        reloadDistrict();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        priceGridAdapter = new PriceGridAdapter(this);
        priceGridView.setAdapter(priceGridAdapter);
        priceGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for(int i = 0; i < priceDataCheck.size(); i++) priceDataCheck.set(i, false);
                priceDataCheck.set(position, true);
                priceGridAdapter.notifyDataSetChanged();
                // Price and area exclude each other: choosing a price resets the area pick to "0"
                // with an empty name, and reloadArea clears the area grid's marks.
                volume_rate_id = "0";
                volume_name = "";
                // The price index as text; tapping the fourth entry gives "3".
                money_square = ""+position;
                try {
                    money_name = priceData.getJSONObject(position).getString("name");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                reloadArea();
            }
        });

        areaGridAdapter = new AreaGridAdapter(this);
        areaGridView.setAdapter(areaGridAdapter);
        areaGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for(int i = 0; i < areaDataCheck.size(); i++) areaDataCheck.set(i, false);
                areaDataCheck.set(position, true);
                areaGridAdapter.notifyDataSetChanged();
                // The area index as text; unlike a fresh screen, where money_square is empty, the
                // area click sets money_square to "0".
                volume_rate_id = ""+position;
                try {
                    volume_name = areaData.getJSONObject(position).getString("name");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                money_square = "0";
                money_name = "";
                reloadPrice();
            }
        });
    }

    /**
     * Only a pick of the first district cell clears the loop choice here; for other districts the
     * adapter's getView unchecks entries that do not list the new district.
     */
    private void reloadLoop() {
        if(district_id.equals("0")) {
            for (int i = 0; i < loopDataCheck.size(); i++) loopDataCheck.set(i, false);
            loop_id = "0";
            loop_name = "";
        }

        loopGridAdapter.notifyDataSetChanged();
    }

    /**
     * Clears every price mark but leaves money_square alone; the area click handler resets that
     * field itself.
     */
    private void reloadPrice() {
        for(int i = 0; i < priceDataCheck.size(); i++) priceDataCheck.set(i, false);

        priceGridAdapter.notifyDataSetChanged();
    }

    /**
     * Clears every area mark but leaves volume_rate_id alone; the price click handler resets that
     * field itself.
     */
    private void reloadArea() {
        for(int i = 0; i < areaDataCheck.size(); i++) areaDataCheck.set(i, false);

        areaGridAdapter.notifyDataSetChanged();
    }
    /**
     * Enables the district cells whose numeric id is in the chosen loop's district list and greys
     * out the rest; the chosen district keeps its highlight. Their district_enable tags are updated
     * so clicks follow the same rule.
     */
    private void reloadDistrict() {
        // The loop's ids are boxed as Integers, so each cell's string id is parsed to int before
        // the lookup: "7" matches 7.
        HashSet<Integer> set = new HashSet<>();
        try {
            for(int j = 0; j < districtArray.length(); j++) {
                set.add(districtArray.getInt(j));
            }

            // The click handler reads district_enable, so a cell disabled here also stops reacting
            // to clicks.
            for(int i = 0; i < districtList.size(); i++) {
                View view = districtList.get(i);
                ViewHolder holder = (ViewHolder) view.getTag();
                String districtId = (String) view.getTag(R.id.district_id);
                LogUtils.d(districtId);
                if(set.contains(Integer.parseInt(districtId))) {
                    holder.name.setEnabled(true);
                    view.setTag(R.id.district_enable,true);
                    holder.name.setTextColor(getResources().getColor(districtDataCheck.get(i) ? R.color.marketing_title_bg : R.color.area_select_lable));
                } else {
                    // A cell greyed out here keeps its districtDataCheck flag and its check icon;
                    // only its text state and color change.
                    holder.name.setEnabled(false);
                    view.setTag(R.id.district_enable, false);
                    holder.name.setTextColor(getResources().getColor(R.color.area_select_lable_unselect));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * position is the clicked cell's index in districtData; it decides both the row the plates go
     * under and where the indicator points.
     */
    private void getPlate(String districtId, final int position) {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        // The ak value hashes Constants.KEY with the district id appended, so it differs for each
        // district.
        params.addBodyParameter("ak", UtileTools.md5(Constants.KEY + districtId));
        params.addBodyParameter("district_id", districtId);

        httpUtils.send(HttpRequest.HttpMethod.POST, Constants.BASE_URL + "get_plate/",
                       params,
                       new RequestCallBack<Object>() {
                           @Override
                           public void onSuccess(ResponseInfo<Object> responseInfo) {
                               LogUtils.d((String) responseInfo.result);
                               try {
                                   JSONObject obj = (JSONObject) new JSONTokener((String) responseInfo.result).nextValue();
                                   String result = obj.getString("result");
                                   String msg = obj.getString("msg");
                                   if(result.equals(Constants.RESULT_SUCCESS)) {
                                       String data = obj.getString("data");
                                       LogUtils.d(data);
                                       plateData = new JSONArray(data);
                                       plateDataCheck = new ArrayList<Boolean>();
                                       for (int i = 0; i < plateData.length(); i++) {
                                           // Only the first plate starts selected; MyPlateAdapter
                                           // relabels that first cell.
                                           plateDataCheck.add(i == 0);
                                       }
                                       // The old plate row is removed before the new one is added,
                                       // so the district rows are back at their own child indices
                                       // when the new index is used.
                                       if(plateTableRow != null) districtLayout.removeView(plateTableRow);
                                       // Child index just after the clicked cell's row: position 7
                                       // gives (7+1)/6 = 1.33, rounded up to 2, which falls right
                                       // after the second district row when the table holds only
                                       // district rows.
                                       int row = (int) Math.ceil((position + 1) / 6f);
                                       int paddingSpace;
                                       // Both branches give the cell's column within its row, the
                                       // same as position % 6: position 8 gives column 2.
                                       if (position < 6) {
                                           paddingSpace = position;
                                       } else {
                                           paddingSpace = position % 6;
                                       }
                                       LogUtils.d("======= the padding is " + paddingSpace);

                                       View plateTable = LayoutInflater.from(AreaSelectActivity.this).inflate(R.layout.plate_gride_row, null);
                                       ImageView imageView = (ImageView) plateTable.findViewById(R.id.indicator);

                                       ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(imageView.getLayoutParams());
                                       // The indicator's left margin points at that column, 50
                                       // plus 100 for each column, so column 2 gets 250; the right
                                       // margin adds the image width taken from its existing
                                       // params.
                                       params.setMargins(50 + paddingSpace * 100, params.topMargin, 50 + paddingSpace * 100 + params.width, params.bottomMargin);

                                       // The margins are copied into FrameLayout params so the
                                       // indicator keeps them once set.
                                       FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(params);
                                       imageView.setLayoutParams(layoutParams);


                                       plateGridView = (MyGridView) plateTable.findViewById(R.id.plate_grid);
                                       plateAdapter = new MyPlateAdapter(AreaSelectActivity.this);
                                       plateGridView.setAdapter(plateAdapter);
                                       plateGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                           @Override
                                           public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                               ViewHolder holder = (ViewHolder) view.getTag();
                                               try {
                                                   JSONObject obj = (JSONObject)plateData.get(position);
                                                   plate_id = obj.getString("plate_id");
                                                   plate_name = obj.getString("plate_name");
                                               } catch (Exception e) {
                                                   e.printStackTrace();
                                               }
                                               for (int i = 0; i < plateData.length(); i++) {
                                                   plateDataCheck.set(i, i == position);
                                               }
                                               plateAdapter.notifyDataSetChanged();
                                           }
                                       });

                                       // The row is kept in plateTableRow so the next fetch, or a
                                       // click on the first district cell, can find it.
                                       plateTableRow = new TableRow(AreaSelectActivity.this);
                                       plateTableRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
                                       plateTableRow.addView(plateTable);

                                       TableRow.LayoutParams layoutParams1 = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
                                       plateTable.setLayoutParams(layoutParams1);
                                       // Inserted at row rather than appended, so the plates show
                                       // up between district rows.
                                       districtLayout.addView(plateTableRow, row); //添加到表格中
                                   } else {
                                       Crouton.makeText(AreaSelectActivity.this, msg, Style.ALERT).show();
                                   }
                               } catch (Exception e) {
                                   e.printStackTrace();
                               }
                           }

                           @Override
                           public void onFailure(HttpException error, String msg) {
                               LogUtils.d(msg);
                               // msg is the failure text supplied by xUtils; plateTableRow and the
                               // plate choice stay as they were.
                               Crouton.makeText(AreaSelectActivity.this, msg, Style.ALERT).show();
                           }
                       });
    }

    /**
     * Gathers every current pick into one event, posts it sticky on the default EventBus so a
     * subscriber that registers later still receives it, and also passes it to MarketingActivity.
     * The View argument is unused, and this screen is not finished here.
     */
    public void doSearch(View v) {
        SelectAreaFinishedEvent event = new SelectAreaFinishedEvent();
        event.setDistrictId(district_id);
        event.setDistrictName(district_name);
        event.setPlateId(plate_id);
        event.setPlateName(plate_name);
        event.setLoopId(loop_id);
        event.setLoopName(loop_name);
        event.setMoneySquare(money_square);
        event.setVolumeRateId(volume_rate_id);
        event.setMoneyName(money_name);
        event.setVolumeName(volume_name);

        EventBus.getDefault().postSticky(event);

        Intent intent = new Intent();
        intent.setClass(this, MarketingActivity.class);
        // putExtra accepts the event only because its type is Serializable or Parcelable.
        intent.putExtra("selectArea", event);
        startActivity(intent);
    }

    /**
     * Shared by the district cells and all four grid adapters; only LoopGridAdapter writes
     * canClick, and it stays false everywhere else.
     */
    static class ViewHolder {
        boolean canClick;
        TextView name;
        ImageView check;
    }

    /**
     * Reads plateData and plateDataCheck directly, so it is only created after a plate fetch has
     * filled both.
     */
    class MyPlateAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;
        private Context mContext;

        public MyPlateAdapter(Context context) {
            mContext = context;
            mLayoutInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return plateData.length();
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId return placeholders; click handlers index plateData by
            // position instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Recycled cells reuse the ViewHolder stored as the view tag, so text, color and check
            // are rewritten on every bind.
            if(convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.type_grid_view_item_for_marketing, null);

                viewHolder = new ViewHolder();
                viewHolder.name = (TextView) convertView.findViewById(R.id.grid_item_name);
                viewHolder.check = (ImageView) convertView.findViewById(R.id.grid_item_checked);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            try {
                String tem = plateData.getJSONObject(position).getString("plate_name");
                viewHolder.name.setText(tem);
                if(plateDataCheck.get(position)) {
                    viewHolder.name.setTextColor(getResources().getColor(R.color.marketing_title_bg));
                } else {
                    viewHolder.name.setTextColor(getResources().getColor(R.color.area_select_lable));
                }
                viewHolder.check.setVisibility(plateDataCheck.get(position) ? View.VISIBLE : View.INVISIBLE);
                // The label of index 0 is replaced after the data name is set, as with the first
                // district cell.
                if(position == 0) viewHolder.name.setText("全部");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    /**
     * Besides drawing, getView decides which loop entries are clickable for the current
     * district_id and clears the marks of those that are not.
     */
    class LoopGridAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;
        private Context mContext;

        public LoopGridAdapter(Context context) {
            mContext = context;
            mLayoutInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return loopData.length();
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
            ViewHolder viewHolder;
            if(convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.type_grid_view_item_for_marketing, null);

                viewHolder = new ViewHolder();
                viewHolder.name = (TextView) convertView.findViewById(R.id.grid_item_name);
                viewHolder.check = (ImageView) convertView.findViewById(R.id.grid_item_checked);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            try {
                String tem = loopData.getJSONObject(position).getString("name");
                JSONArray array = loopData.getJSONObject(position).getJSONArray("district");
                boolean canUse = false;
                viewHolder.name.setText(tem);
                for(int i = 0 ; i< array.length(); i++) {
                    // An entry is usable when its district list contains district_id; with
                    // district_id "7", entries 0 and 4 of loopString pass and entries 1 to 3 do
                    // not.
                    if(district_id.equals("" + array.getInt(i))) {
                        canUse = true;
                        break;
                    }
                }
                LogUtils.d("--- I can use " + position + "   " + canUse);
                if(canUse) {
                    viewHolder.name.setEnabled(true);
                    viewHolder.canClick = true;
                    if(loopDataCheck.get(position)) {
                        viewHolder.name.setTextColor(getResources().getColor(R.color.marketing_title_bg));
                    } else {
                        viewHolder.name.setTextColor(getResources().getColor(R.color.area_select_lable));
                    }
                    viewHolder.check.setVisibility(loopDataCheck.get(position) ? View.VISIBLE : View.INVISIBLE);
                } else {
                    // Writing false while drawing means a loop entry that does not fit the new
                    // district loses its mark as soon as the grid redraws.
                    loopDataCheck.set(position, false);
                    viewHolder.name.setEnabled(false);
                    viewHolder.canClick = false;
                    viewHolder.name.setTextColor(getResources().getColor(R.color.area_select_lable_unselect));
                    viewHolder.check.setVisibility(loopDataCheck.get(position) ? View.VISIBLE : View.INVISIBLE);
                }

                // The first entry is decided after the general test: it is usable only while
                // district_id is "0", so with "7" only entry 4 stays clickable.
                if(position == 0) {
                    if (!district_id.equals("0")) {
                        loopDataCheck.set(position, false);
                        viewHolder.name.setEnabled(false);
                        viewHolder.canClick = false;
                        viewHolder.name.setTextColor(getResources().getColor(R.color.area_select_lable_unselect));
                        viewHolder.check.setVisibility(loopDataCheck.get(position) ? View.VISIBLE : View.INVISIBLE);
                        return convertView;
                    } else {
                        viewHolder.name.setEnabled(true);
                        viewHolder.canClick = true;
                        // Here the text always takes the plain label color, even when this entry
                        // is checked; only the check icon shows the choice.
                        viewHolder.name.setTextColor(getResources().getColor(R.color.area_select_lable));
                        viewHolder.check.setVisibility(loopDataCheck.get(position) ? View.VISIBLE : View.INVISIBLE);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    /**
     * Single-choice drawing of priceData, where priceDataCheck alone decides the text color and
     * the check icon.
     */
    class PriceGridAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;
        private Context mContext;

        public PriceGridAdapter(Context context) {
            mContext = context;
            mLayoutInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return priceData.length();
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
            ViewHolder viewHolder;
            if(convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.type_grid_view_item_for_marketing, null);

                viewHolder = new ViewHolder();
                viewHolder.name = (TextView) convertView.findViewById(R.id.grid_item_name);
                viewHolder.check = (ImageView) convertView.findViewById(R.id.grid_item_checked);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            try {
                String tem = priceData.getJSONObject(position).getString("name");
                viewHolder.name.setText(tem);
                if(priceDataCheck.get(position)) {
                    viewHolder.name.setTextColor(getResources().getColor(R.color.marketing_title_bg));
                } else {
                    viewHolder.name.setTextColor(getResources().getColor(R.color.area_select_lable));
                }
                viewHolder.check.setVisibility(priceDataCheck.get(position) ? View.VISIBLE : View.INVISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    /**
     * Single-choice drawing of areaData, where areaDataCheck alone decides the text color and the
     * check icon.
     */
    class AreaGridAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;
        private Context mContext;

        public AreaGridAdapter(Context context) {
            mContext = context;
            mLayoutInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return areaData.length();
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
            ViewHolder viewHolder;
            if(convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.type_grid_view_item_for_marketing, null);

                viewHolder = new ViewHolder();
                viewHolder.name = (TextView) convertView.findViewById(R.id.grid_item_name);
                viewHolder.check = (ImageView) convertView.findViewById(R.id.grid_item_checked);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            try {
                String tem = areaData.getJSONObject(position).getString("name");
                viewHolder.name.setText(tem);
                if(areaDataCheck.get(position)) {
                    viewHolder.name.setTextColor(getResources().getColor(R.color.marketing_title_bg));
                } else {
                    viewHolder.name.setTextColor(getResources().getColor(R.color.area_select_lable));
                }
                viewHolder.check.setVisibility(areaDataCheck.get(position) ? View.VISIBLE : View.INVISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }
}
