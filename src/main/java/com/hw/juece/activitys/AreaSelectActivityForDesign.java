/*
 * Lets the user narrow a design search by district, sub-district plate, ring loop, area band and
 * price band, then sends the choice to DesignNewActivity. Loop, area and price options are fixed
 * JSON strings parsed in onCreate. The district list is fetched from get_district/ and cached in
 * shared preferences under "default_area", after which initComponent builds a six-column
 * TableLayout of district cells by hand. Each option set is a JSONArray paired with an
 * index-aligned list of Boolean check flags that the grid adapters read when drawing, and that
 * click handlers change before calling notifyDataSetChanged. Picking a district fetches its plates
 * and inserts a plate row below it, and picking a loop greys out districts outside that loop;
 * doSearch copies the chosen ids and names into a SelectAreaFinishedEvent.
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
 * 效果图区域选择界面
 */
public class AreaSelectActivityForDesign extends BaseActivity {

    /**
     * Area bands as JSON; the "type" values run from 0 to 9 in list order, so the grid position
     * the area click handler stores always equals the entry's type.
     */
    private static final String areaString = "[{\"name\":\"全部\",\"type\":\"0\"},{\"name\":\"65㎡以下\",\"type\":\"1\"}," +
            "{\"name\":\"66-80㎡\",\"type\":\"2\"},{\"name\":\"81-100㎡\",\"type\":\"3\"},{\"name\":\"101-125㎡\",\"type\":\"4\"},{\"name\":\"126-150㎡\",\"type\":\"5\"}," +
            "{\"name\":\"151-180㎡\",\"type\":\"6\"},{\"name\":\"181-220㎡\",\"type\":\"7\"},{\"name\":\"221-300㎡\",\"type\":\"8\"},{\"name\":\"300㎡以上\",\"type\":\"9\"}]";

    /**
     * Loop options, each carrying a "district" list of district ids. LoopGridAdapter enables a
     * loop only when the current district_id is in its list, and reloadDistrict greys out district
     * cells that are not in the chosen loop's list. Every list here contains 0, so while
     * district_id is "0" each loop passes that check.
     */
    private static final String loopString = "[{\"name\":\"全部\",\"type\":\"0\",\"district\":[0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19]}," +
            "{\"name\":\"内环\",\"type\":\"1\",\"district\":[0,1,2,3,4,5,8,9,11,12,13]},{\"name\":\"中内环间\",\"type\":\"2\",\"district\":[0,1,2,3,5,6,8,10,11,12,13]}," +
            "{\"name\":\"中外环间\",\"type\":\"3\",\"district\":[0,1,2,3,5,6,8,10,11,12,13,15]},{\"name\":\"外环以外\",\"type\":\"4\",\"district\":[0,1,5,6,7,8,10,14,15,16,17,19]}]";

    /**
     * Price bands; "type" runs from 0 to 8 in list order, matching the grid position the price
     * click handler writes into money_square.
     */
    private static final String priceString = "[{\"name\":\"全部\",\"type\":\"0\"},{\"name\":\"0.3以下\",\"type\":\"1\"}," +
            "{\"name\":\"0.3-0.6\",\"type\":\"2\"},{\"name\":\"0.6-1.0\",\"type\":\"3\"},{\"name\":\"1.0-1.4\",\"type\":\"4\"}," +
            "{\"name\":\"1.4-1.8\",\"type\":\"5\"},{\"name\":\"1.8-2.5\",\"type\":\"6\"},{\"name\":\"2.5-3.0\",\"type\":\"7\"},{\"name\":\"3.0以上\",\"type\":\"8\"}]";

    @ViewInject(R.id.table_layout)
    private TableLayout districtLayout;
    @ViewInject(R.id.area_gride_view)
    private GridView areaGridView;
    @ViewInject(R.id.loop_gride_view)
    private GridView loopGridView;
    @ViewInject(R.id.price_gride_view)
    private GridView priceGridView;

    @ViewInject(R.id.left_imbt)
    private ImageButton backButton;
    @ViewInject(R.id.action_bar_title)
    private TextView titleView;

    /**
     * District entries from the cached server data, each read for "district_name" and
     * "district_id"; districtDataCheck holds one flag per entry with exactly one true, starting at
     * index 0.
     */
    private JSONArray districtData;
    private ArrayList<Boolean> districtDataCheck;

    /**
     * One flag per loop entry with at most one true; all start false, so no loop is highlighted at
     * first.
     */
    private JSONArray loopData;
    private ArrayList<Boolean> loopDataCheck;

    private LoopGridAdapter loopGridAdapter;

    /**
     * Area and price flags follow the same one-flag-per-entry rule. The two choices exclude each
     * other, because picking either one clears the other's flags and fields.
     */
    private JSONArray areaData;
    private ArrayList<Boolean> areaDataCheck;

    private JSONArray priceData;
    private ArrayList<Boolean> priceDataCheck;

    private AreaGridAdapter areaGridAdapter;
    private PriceGridAdapter priceGridAdapter;

    /**
     * These ids, together with the names below, are the selection copied into the event in
     * doSearch.
     */
    private String district_id = "0";//行政区划id ：district_id（可） district_name 默认：0 代表是全部
    private String plate_id = "0";//板块id  默认：0 代表是全部
    private String loop_id = "0";//地环线id 默认：0 代表是全部
    private String volume_rate_id = "0";//容积率id  默认：0 代表是全部
    private String house_type_id = "0";//户型id  默认：0 代表是全部

    private String district_name = "全市";
    private String plate_name = "全区";
    /**
     * Empty until the matching option is picked; money_square starts empty but becomes "0" when an
     * area band is chosen.
     */
    private String loop_name = "";
    private String money_square = "";
    private String volume_name = "";
    private String money_name = "";

    /**
     * Every district cell in the order of districtData, so index i here lines up with
     * districtDataCheck index i; the plate row is never added to this list.
     */
    private List<View> districtList;

    /**
     * The "district" id list of the loop last clicked; only the loop click handler sets it, and
     * that handler is the only caller of reloadDistrict.
     */
    private JSONArray districtArray;

    /**
     * Plate widgets are rebuilt on each successful get_plate/ reply; plateTableRow is the single
     * plate row currently in districtLayout, or null before the first reply.
     */
    private MyPlateAdapter plateAdapter;
    private TableRow plateTableRow;
    private MyGridView plateGridView;
    private JSONArray plateData;
    private ArrayList<Boolean> plateDataCheck;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area_select_for_design);
        ActionBar actionBar = getActionBar();
        ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.design_title_bg));
        actionBar.setBackgroundDrawable(colorDrawable);
        getActionBar().setDisplayShowCustomEnabled(true);
        View actionbarLayout = LayoutInflater.from(this).inflate(R.layout.action_layout, null);
        getActionBar().setCustomView(actionbarLayout);

        ViewUtils.inject(this);
        titleView.setText("选择区域");
        titleView.setTextColor(getResources().getColor(R.color.white));
        backButton.setImageDrawable(getResources().getDrawable(R.drawable.white_arrow));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AreaSelectActivityForDesign.this.finish();
            }
        });
        // Each flag list is filled with false to the length of its JSONArray, so the adapters'
        // get(position) calls stay in range. This has to happen before initComponent creates the
        // adapters, whose getCount reads these arrays.
        try {
            loopData = new JSONArray(loopString);
            LogUtils.d(loopData.toString());
            loopDataCheck = new ArrayList<Boolean>();
            for (int i = 0; i < loopData.length(); i++) {
                loopDataCheck.add(i, false);
            }
            priceData = new JSONArray(priceString);
            priceDataCheck = new ArrayList<Boolean>();
            for (int i = 0; i < priceData.length(); i++) {
                priceDataCheck.add(i, false);
            }
            areaData = new JSONArray(areaString);
            areaDataCheck = new ArrayList<Boolean>();
            for (int i = 0; i < areaData.length(); i++) {
                areaDataCheck.add(i, false);
            }


        } catch (Exception e) {
            // A parse error is only printed, and any array not yet parsed stays null.
            e.printStackTrace();
        }

        initComponent();
    }

    /**
     * Posts ak (the md5 of Constants.KEY) and is_new=1. When the result equals
     * Constants.RESULT_SUCCESS, it stores the raw "data" string under "default_area" and reruns
     * initComponent, which then finds the cache and builds the district rows. Any other result
     * shows the reply's msg in a Crouton alert.
     */
    private void getDistrict() {

        showProgressOnly();
        HttpUtils httpUtils = new HttpUtils();
        LogUtils.d(UtileTools.md5(Constants.KEY));
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("ak", UtileTools.md5(Constants.KEY));

        requestParams.addBodyParameter("is_new", "1");

        httpUtils.send(HttpRequest.HttpMethod.POST, Constants.BASE_URL + "get_district/", requestParams, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                // The indicator opened by showProgressOnly is closed on both the success and the
                // failure path.
                hideProgressDialog();
                LogUtils.d((String) responseInfo.result);
                try {
                    // The reply must be a JSON object at top level; any other value makes the cast
                    // throw, and the catch below only prints it.
                    JSONObject json = (JSONObject) new JSONTokener((String)
                            responseInfo.result).nextValue();
                    String resultString = json.getString("result");
                    String msg = json.getString("msg");
                    if (resultString.equals(Constants.RESULT_SUCCESS)) {

                        String data = json.getString("data");
                        UtileTools.saveSharedPerference(AreaSelectActivityForDesign.this, "default_area", data);
                        initComponent();
                    } else {

                        Crouton.makeText(AreaSelectActivityForDesign.this, msg, Style.ALERT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onFailure(HttpException error, String msg) {
                hideProgressDialog();
                LogUtils.d(msg);
                Crouton.makeText(AreaSelectActivityForDesign.this, msg, Style.ALERT).show();
            }
        });

    }


    /**
     * action_settings is consumed with no action; home finishes the activity and still passes the
     * item on to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        }

        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the district table from the "default_area" cache. When the cache is empty it starts
     * getDistrict instead, and the table appears only when that reply calls back in here. Loop,
     * price and area grids get fresh adapters and listeners on every call.
     */
    private void initComponent() {

        String districtString = UtileTools.getSharedPreference(this, "default_area", "");
        if (TextUtils.isEmpty(districtString)) {

            getDistrict();
        } else {

            // Reads the same key again; the value is the JSON array string saved by getDistrict.
            String data = UtileTools.getSharedPreference(this, "default_area", "");
            try {

                // The first entry starts out as the selected one.
                districtData = new JSONArray(data);
                districtDataCheck = new ArrayList<Boolean>();
                for (int i = 0; i < districtData.length(); i++) {
                    districtDataCheck.add(i, ((i == 0) ? true : false));
                }

                // Row count for six cells per row: with 14 districts, ceil(14 / 6.0) = 3 rows, and
                // the last row holds 2 cells.
                int column = 6;
                int linenum = (int) Math.ceil((float) districtData.length() / (float) column);
                LogUtils.d("-------the linenum is " + linenum);
                // count indexes districtData across all rows, so cell (i, j) shows entry i * 6 +
                // j.
                int count = 0;
                districtList = new ArrayList<View>();
                for (int i = 0; i < linenum; i++) {
                    TableRow row = new TableRow(this);
                    row.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                    row.setPadding(10, 0, 10, 0);
                    for (int j = 0; j < column; j++) {
                        View rowView = LayoutInflater.from(this).inflate(R.layout.type_grid_view_item_for_design, null);
                        ViewHolder viewHolder = new ViewHolder();
                        // A width of 0 with weight 1 splits each row's width evenly among the
                        // cells it holds.
                        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT);
                        layoutParams.weight = 1;


                        viewHolder.name = (TextView) rowView.findViewById(R.id.grid_item_name);
                        viewHolder.check = (ImageView) rowView.findViewById(R.id.grid_item_checked);

                        if (districtDataCheck.get(count)) {

                            viewHolder.name.setTextColor(getResources().getColor(R.color.design_title_bg));
                        } else {
                            viewHolder.name.setTextColor(getResources().getColor(R.color.area_select_lable));
                        }
                        viewHolder.check.setVisibility(districtDataCheck.get(count) ? View.VISIBLE : View.INVISIBLE);
                        // Only the first cell of each row gets a 20-pixel left margin.
                        if (j == 0) {

                            layoutParams.setMargins(20, 0, 0, 0);
                        }
                        rowView.setLayoutParams(layoutParams);


                        String districtName = districtData.getJSONObject(count).getString("district_name");
                        String districtId = districtData.getJSONObject(count).getString("district_id");
                        viewHolder.name.setText(districtName);
                        // The very first cell is labelled "全市" on screen, but its district_name
                        // tag keeps the name from the data, and that tag is what a click copies
                        // into district_name.
                        if (i == 0 && j == 0) {

                            viewHolder.name.setText("全市");
                        }
                        // The plain tag holds the ViewHolder, while keyed tags carry position,
                        // name, id and the enable flag. Android requires the key of setTag(int,
                        // Object) to be an application resource id, which is why R.id values are
                        // used.
                        rowView.setTag(viewHolder);
                        rowView.setTag(R.id.district_position, count);
                        rowView.setTag(R.id.district_name, districtName);
                        rowView.setTag(R.id.district_enable, true);
                        rowView.setTag(R.id.district_id, districtId);
                        rowView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Cells greyed out by reloadDistrict carry district_enable false
                                // and ignore clicks.
                                boolean enable = (boolean) v.getTag(R.id.district_enable);
                                if (enable) {

                                    int position = (int) v.getTag(R.id.district_position);
                                    String id = (String) v.getTag(R.id.district_id);
                                    district_id = id;


                                    district_name = (String) v.getTag(R.id.district_name);
                                    // Picking a district always resets the plate choice to the
                                    // whole district.
                                    plate_id = "0";
                                    plate_name = "全区";
                                    // Leaves exactly one flag true, the one for the clicked
                                    // position.
                                    for (int i = 0; i < districtData.length(); i++) {
                                        districtDataCheck.set(i, ((i == position) ? true : false));
                                    }
                                    // districtList follows the same order as districtData, so index i
                                    // in the flag list matches the i-th cell.
                                    for (int i = 0; i < districtList.size(); i++) {

                                        ViewHolder viewHolder = (ViewHolder) districtList.get(i).getTag();
                                        viewHolder.check.setVisibility(districtDataCheck.get(i) ? View.VISIBLE : View.INVISIBLE);
                                        if (districtDataCheck.get(i)) {

                                            viewHolder.name.setTextColor(getResources().getColor(R.color.design_title_bg));
                                        } else {
                                            viewHolder.name.setTextColor(getResources().getColor(R.color.area_select_lable));
                                        }
                                    }

                                    // The first cell hides the plate row instead of fetching
                                    // plates. Any other cell asks get_plate/ for that district,
                                    // and the reply replaces the plate row.
                                    if (position == 0) {

                                        if (plateTableRow != null) {
                                            plateTableRow.setVisibility(View.GONE);
                                        }

                                    } else {

                                        getPlate(id, position);
                                    }
                                    // reloadLoop clears the loop choice when district_id is "0"
                                    // and redraws the loop grid, whose enable state depends on
                                    // district_id.
                                    reloadLoop();
                                }
                            }
                        });

                        districtList.add(rowView);
                        row.addView(rowView);
                        count++;
                        // Stops once every entry has a cell, so a short final row holds fewer than
                        // six cells.
                        if (count >= districtData.length()) {
                            break;
                        }
                    }
                    districtLayout.addView(row);
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The adapters read the shared arrays and flag lists directly; each handler changes a flag
        // list and then calls notifyDataSetChanged to redraw.
        loopGridAdapter = new LoopGridAdapter(this);
        loopGridView.setAdapter(loopGridAdapter);
        loopGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ViewHolder viewHolder = (ViewHolder) view.getTag();
                // Rows that LoopGridAdapter marked unusable ignore the tap; canClick is set again
                // on every getView.
                if (!viewHolder.canClick) {
                    LogUtils.d("------- loop grid view can not click");
                } else {
                    // Single choice: all flags are cleared, then the tapped one is set.
                    for (int i = 0; i < loopDataCheck.size(); i++) {
                        loopDataCheck.set(i, false);
                    }
                    loopDataCheck.set(position, true);
                    loopGridAdapter.notifyDataSetChanged();
                    try {
                        JSONObject jsonObject = loopData.getJSONObject(position);
                        loop_id = jsonObject.getString("type");
                        loop_name = jsonObject.getString("name");
                        // The chosen loop's district id list drives reloadDistrict, which enables
                        // only those district cells.
                        districtArray = jsonObject.getJSONArray("district");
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
                // Choosing a price band clears any area band choice, both in the fields below and,
                // through reloadArea, in the area grid.
                for (int i = 0; i < priceDataCheck.size(); i++) {
                    priceDataCheck.set(i, false);
                }
                priceDataCheck.set(position, true);
                priceGridAdapter.notifyDataSetChanged();
                volume_rate_id = "0";
                volume_name = "";
                // The grid position is stored as the price id. For "0.3-0.6" at position 2,
                // money_square becomes "2", which equals its "type".
                money_square = position + "";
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
                // Mirror of the price handler: the position becomes volume_rate_id, so position 3
                // ("81-100㎡") gives "3", and the price choice is cleared.
                for (int i = 0; i < areaDataCheck.size(); i++) {
                    areaDataCheck.set(i, false);
                }
                areaDataCheck.set(position, true);
                areaGridAdapter.notifyDataSetChanged();
                volume_rate_id = position + "";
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
     * The loop choice is cleared only when the district is back to "0". Otherwise the flags stay
     * as they are, and LoopGridAdapter clears the flag of any loop that no longer contains the
     * district while it draws.
     */
    private void reloadLoop() {
        if (district_id.equals("0")) {

            for (int i = 0; i < loopDataCheck.size(); i++) {
                loopDataCheck.set(i, false);
            }
            loop_id = "0";
            loop_name = "";
        }
        loopGridAdapter.notifyDataSetChanged();

    }

    /**
     * Clears every price flag; it runs after an area band is picked.
     */
    private void reloadPrice() {
        for (int i = 0; i < priceDataCheck.size(); i++) {
            priceDataCheck.set(i, false);
        }
        priceGridAdapter.notifyDataSetChanged();

    }


    /**
     * Clears every area flag; it runs after a price band is picked.
     */
    private void reloadArea() {
        for (int i = 0; i < areaDataCheck.size(); i++) {
            areaDataCheck.set(i, false);
        }
        areaGridAdapter.notifyDataSetChanged();
    }

    /**
     * Enables only the district cells whose id is listed in districtArray and greys out the
     * others. An enabled cell takes the highlight colour if it is the selected district, else the
     * plain label colour.
     */
    private void reloadDistrict() {
        // The loop's ids go into a set so each cell needs one lookup. Cell ids are strings and are
        // parsed to int before the compare.
        HashSet<Integer> loopDistrictIds = new HashSet<>();
        try {


            for (int i = 0; i < districtArray.length(); i++) {

                loopDistrictIds.add(districtArray.getInt(i));
            }
            for (int i = 0; i < districtList.size(); i++) {
                View view = districtList.get(i);
                ViewHolder viewHolder = (ViewHolder) view.getTag();
                String districtId = (String) view.getTag(R.id.district_id);
                LogUtils.d(districtId);
                if (loopDistrictIds.contains(Integer.parseInt(districtId))) {

                    viewHolder.name.setEnabled(true);
                    view.setTag(R.id.district_enable, true);
                    // districtDataCheck index i matches districtList index i, so the selected
                    // district keeps its highlight if it stays enabled.
                    viewHolder.name.setTextColor(getResources().getColor(districtDataCheck.get(i) ? R.color.design_title_bg : R.color.area_select_lable));
                } else {
                    viewHolder.name.setEnabled(false);
                    // The flag written to the tag is what the cell's click listener reads, so a
                    // greyed cell cannot be picked.
                    view.setTag(R.id.district_enable, false);
                    viewHolder.name.setTextColor(getResources().getColor(R.color.area_select_lable_unselect));

                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Draws loop options. Each getView works out from district_id whether the row is usable, and
     * while drawing it may clear that row's flag in loopDataCheck.
     */
    class LoopGridAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;
        private Context mContext;

        public LoopGridAdapter(Context context) {
            this.mContext = context;
            this.mLayoutInflater = LayoutInflater.from(mContext);

        }

        @Override
        public int getCount() {
            return loopData.length();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A recycled view carries its ViewHolder in its tag, so the child lookups run only
            // when a view is first inflated.
            if (convertView == null) {

                convertView = mLayoutInflater.inflate(R.layout.type_grid_view_item_for_design, null);
                viewHolder = new ViewHolder();
                viewHolder.name = (TextView) convertView.findViewById(R.id.grid_item_name);
                viewHolder.check = (ImageView) convertView.findViewById(R.id.grid_item_checked);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            try {
                String name = loopData.getJSONObject(position).getString("name");
                JSONArray loopDistricts = loopData.getJSONObject(position).getJSONArray("district");
                boolean canUse = false;
                viewHolder.name.setText(name);
                for (int i = 0; i < loopDistricts.length(); i++) {

                    // district_id is a string and the loop list holds ints, so each int is turned
                    // into text before the compare; with district_id "12", any loop whose list
                    // holds 12 is usable.
                    if (district_id.equals(loopDistricts.getInt(i) + "")) {
                        canUse = true;
                        break;
                    }

                }
                LogUtils.d("--- I can use " + position + "   " + canUse);
                if (canUse) {
                    viewHolder.name.setEnabled(true);
                    viewHolder.canClick = true;
                    if (loopDataCheck.get(position)) {

                        viewHolder.name.setTextColor(getResources().getColor(R.color.design_title_bg));
                    } else {
                        viewHolder.name.setTextColor(getResources().getColor(R.color.area_select_lable));
                    }

                    viewHolder.check.setVisibility(loopDataCheck.get(position) ? View.VISIBLE : View.INVISIBLE);
                } else {

                    // An unusable loop loses its check flag here, so a loop chosen earlier is
                    // dropped once the district falls outside it.
                    loopDataCheck.set(position, false);
                    viewHolder.name.setEnabled(false);
                    viewHolder.canClick = false;
                    viewHolder.name.setTextColor(getResources().getColor(R.color.area_select_lable_unselect));
                    viewHolder.check.setVisibility(loopDataCheck.get(position) ? View.VISIBLE : View.INVISIBLE);
                }
                // The first option, the "全部" loop, is usable only while district_id is "0".
                // Picking any district disables it, overriding the result of the list check above.
                if (position == 0) {

                    if (!district_id.equals("0")) {

                        loopDataCheck.set(position, false);
                        viewHolder.name.setEnabled(false);
                        viewHolder.canClick = false;
                        viewHolder.name.setTextColor(getResources().getColor(R.color.area_select_lable_unselect));
                        viewHolder.check.setVisibility(loopDataCheck.get(position) ? View.VISIBLE : View.INVISIBLE);
                    } else {
                        viewHolder.name.setEnabled(true);
                        viewHolder.canClick = true;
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
     * Draws price bands from priceData, taking the highlight and check icon from priceDataCheck;
     * no option is ever disabled.
     */
    class PriceGridAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;
        private Context mContext;

        public PriceGridAdapter(Context context) {
            this.mContext = context;
            this.mLayoutInflater = LayoutInflater.from(mContext);

        }

        @Override
        public int getCount() {
            return priceData.length();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {

                convertView = mLayoutInflater.inflate(R.layout.type_grid_view_item_for_design, null);
                viewHolder = new ViewHolder();
                viewHolder.name = (TextView) convertView.findViewById(R.id.grid_item_name);
                viewHolder.check = (ImageView) convertView.findViewById(R.id.grid_item_checked);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            try {
                String name = priceData.getJSONObject(position).getString("name");
                viewHolder.name.setText(name);

                if (priceDataCheck.get(position)) {

                    viewHolder.name.setTextColor(getResources().getColor(R.color.design_title_bg));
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
     * Works like PriceGridAdapter, but over areaData and areaDataCheck.
     */
    class AreaGridAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;
        private Context mContext;

        public AreaGridAdapter(Context context) {
            this.mContext = context;
            this.mLayoutInflater = LayoutInflater.from(mContext);

        }

        @Override
        public int getCount() {
            return areaData.length();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {

                convertView = mLayoutInflater.inflate(R.layout.type_grid_view_item_for_design, null);
                viewHolder = new ViewHolder();
                viewHolder.name = (TextView) convertView.findViewById(R.id.grid_item_name);
                viewHolder.check = (ImageView) convertView.findViewById(R.id.grid_item_checked);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            try {
                String name = areaData.getJSONObject(position).getString("name");
                viewHolder.name.setText(name);

                if (areaDataCheck.get(position)) {

                    viewHolder.name.setTextColor(getResources().getColor(R.color.design_title_bg));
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

    /**
     * Shared by every grid and by the district cells; canClick is set and read only for the loop
     * grid.
     */
    static class ViewHolder {
        TextView name;
        ImageView check;
        boolean canClick;
    }

    /**
     * Fetches plates for one district, with ak being the md5 of Constants.KEY followed by the
     * district id. On success it replaces plateData, resets plateDataCheck with the first plate
     * checked, and inserts a new plate row. position is the district's index in districtData, and
     * it decides where the row and its indicator go.
     */
    private void getPlate(String districtId, final int position) {

        // Unlike getDistrict, no progress indicator is shown for this request.
        HttpUtils httpUtils = new HttpUtils();
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("ak", UtileTools.md5(Constants.KEY + districtId));
        requestParams.addBodyParameter("district_id", districtId);
        httpUtils.send(HttpRequest.HttpMethod.POST, Constants.BASE_URL + "get_plate/", requestParams, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                LogUtils.d((String) responseInfo.result);
                try {
                    JSONObject json = (JSONObject) new JSONTokener((String)
                            responseInfo.result).nextValue();
                    String resultString = json.getString("result");
                    String msg = json.getString("msg");
                    if (resultString.equals(Constants.RESULT_SUCCESS)) {


                        String data = json.getString("data");
                        LogUtils.d(data);
                        plateData = new JSONArray(data);
                        plateDataCheck = new ArrayList<Boolean>();
                        for (int i = 0; i < plateData.length(); i++) {
                            plateDataCheck.add(i, ((i == 0) ? true : false));
                        }

                        // The old row is removed first, so districtLayout holds only district rows
                        // when the insert index is worked out below.
                        if (plateTableRow != null) {

                            districtLayout.removeView(plateTableRow);
                        }
                        // the plate row goes right below the row of the clicked district
                        int linenum = (int) Math.ceil((float) (position + 1) / 6);
                        // linenum above counts the district rows up to and including the clicked
                        // one, and padding is the clicked cell's column. For position 7: linenum =
                        // ceil(8 / 6) = 2, padding = 7 % 6 = 1, and the indicator's left margin is
                        // 1 * 100 + 50 = 150.
                        int padding = (position < 6 ? position : (position % 6));
                        LogUtils.d("======= the padding is " + padding);
                        View rowView = LayoutInflater.from(AreaSelectActivityForDesign.this).inflate(R.layout.plate_gride_row, null);

                        ImageView image = (ImageView) rowView.findViewById(R.id.indicator);

                        // Copies the indicator's current params so its width and vertical margins
                        // are kept, then wraps them as FrameLayout params.
                        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(image.getLayoutParams());
                        layoutParams.setMargins(padding * 100 + 50, layoutParams.topMargin,
                                padding * 100 + 50 + layoutParams.width, layoutParams.bottomMargin);
                        image.setLayoutParams(new FrameLayout.LayoutParams(layoutParams));

                        plateGridView = (MyGridView) rowView.findViewById(R.id.plate_grid);
                        plateAdapter = new MyPlateAdapter(AreaSelectActivityForDesign.this);
                        plateGridView.setAdapter(plateAdapter);
                        plateGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                ViewHolder viewHolder = (ViewHolder) view.getTag();
                                try {
                                    // If a key is missing, the previous plate id and name stay,
                                    // but the check flags below still move to the tapped plate.
                                    JSONObject jsonObject = (JSONObject) plateData.get(position);

                                    plate_id = jsonObject.getString("plate_id");//当前板块ID
                                    plate_name = jsonObject.getString("plate_name");//当前板块名称

                                } catch (Exception e) {

                                    e.printStackTrace();
                                }
                                for (int i = 0; i < plateData.length(); i++) {
                                    plateDataCheck.set(i, ((i == position) ? true : false));
                                }

                                plateAdapter.notifyDataSetChanged();

                            }
                        });

                        plateTableRow = new TableRow(AreaSelectActivityForDesign.this);
                        plateTableRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
                        plateTableRow.addView(rowView);
                        rowView.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
                        // Inserting at child index linenum places the plate row directly after the
                        // clicked district's row; for position 7 that is index 2, after the second
                        // district row.
                        districtLayout.addView(plateTableRow, linenum);

                    } else {

                        Crouton.makeText(AreaSelectActivityForDesign.this, msg, Style.ALERT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.d(msg);
                Crouton.makeText(AreaSelectActivityForDesign.this, msg, Style.ALERT).show();
            }
        });
    }

    /**
     * Draws plateData by "plate_name" and highlights from plateDataCheck; the first plate is
     * always shown as "全部", whatever its name in the data.
     */
    class MyPlateAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;
        private Context mContext;

        public MyPlateAdapter(Context context) {
            this.mContext = context;
            this.mLayoutInflater = LayoutInflater.from(mContext);

        }

        @Override
        public int getCount() {
            return plateData.length();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {

                convertView = mLayoutInflater.inflate(R.layout.type_grid_view_item_for_design, null);
                viewHolder = new ViewHolder();
                viewHolder.name = (TextView) convertView.findViewById(R.id.grid_item_name);
                viewHolder.check = (ImageView) convertView.findViewById(R.id.grid_item_checked);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            try {
                String name = plateData.getJSONObject(position).getString("plate_name");

                viewHolder.name.setText(name);
                if (plateDataCheck.get(position)) {

                    viewHolder.name.setTextColor(getResources().getColor(R.color.design_title_bg));
                } else {
                    viewHolder.name.setTextColor(getResources().getColor(R.color.area_select_lable));
                }
                viewHolder.check.setVisibility(plateDataCheck.get(position) ? View.VISIBLE : View.INVISIBLE);
                if (position == 0) {

                    viewHolder.name.setText("全部");
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
            return convertView;
        }


    }

    /**
     * Copies the current selection into a SelectAreaFinishedEvent and posts it as sticky on the
     * default EventBus, so a subscriber that registers later still receives it. It also passes the
     * event as the "selectArea" extra to DesignNewActivity, which requires the event to be
     * Serializable or Parcelable. This activity is not finished here.
     */
    public void doSearch(View view) {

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
        intent.setClass(this, DesignNewActivity.class);
        intent.putExtra("selectArea", event);
        startActivity(intent);

    }
}
