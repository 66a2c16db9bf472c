/*
 * Shows a screen of land-block listings, filtered by district, plate, property type and (for the
 * whole city) by year and month. The district list is read from a shared preference; when it is
 * absent it is fetched, saved, and initComponent runs again. Each filter tap posts a request with
 * the "ak" parameter and redraws the list in layoutForListView by hand. The result is one row per
 * block, and a tap opens LandDetailActivity with that block's id. Two modes share the list. Month
 * mode, used when district 0 is chosen, shows the month strip and calls getTypeBlockList. District
 * mode hides the strip and calls getReport. The strip's visibility is what later tells a type tap
 * which request to send.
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
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.hw.juece.Constants;
import com.hw.juece.R;
import com.hw.juece.utils.UtileTools;
import com.hw.juece.widget.LinearLayoutForListView;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Most filter state lives in fields of the activity, and the click listeners created in the
 * methods below read and write those fields. The static year and month are the exception.
 */
public class NadiReportActivity extends BaseActivity {

    /**
     * Fields marked with ViewInject stay null until ViewUtils.inject runs in onCreate, so no
     * method may touch them before that call.
     */
    @ViewInject(R.id.action_bar_title)
    private TextView title;
    @ViewInject(R.id.left_imbt)
    private ImageButton backButton;

    /**
     * Filled by hand with one inflated row per result, not through an adapter. Every successful
     * list request clears it first.
     */
    @ViewInject(R.id.list_view)
    private LinearLayoutForListView layoutForListView;

    private MyGridAdapter myGridAdapter;

    /**
     * Backs typeGridView2. It is built in initType and refreshed with notifyDataSetChanged
     * whenever typeDataCheck changes.
     */
    private MyGridAdapter2 myGridAdapter2;

    @ViewInject(R.id.type_grid2)
    private GridView typeGridView2;

    @ViewInject(R.id.type_grid)
    private GridView typeGridView;

    /**
     * Parsed from the cached "default_area" JSON in initArea. Entry 0 is treated as the city-wide
     * choice: its label is replaced and tapping it switches to month mode.
     */
    private JSONArray districtData;

    /**
     * Holds the rows of whichever block_list response arrived last. Both getReport and
     * getTypeBlockList overwrite it.
     */
    private JSONArray listData;

    /**
     * Parallel to districtData, with one flag per entry. The click handler keeps exactly one flag
     * true, and initArea starts with entry 0 checked.
     */
    private ArrayList<Boolean> districtDataCheck;

    /**
     * Parsed from typeString in initType; typeDataCheck runs parallel to it with one selected
     * flag.
     */
    private JSONArray typeData;

    private ArrayList<Boolean> typeDataCheck;


    private MyListViewAdapter myListViewAdapter;

    @ViewInject(R.id.id_gallery)
    private LinearLayout monthLayout;

    @ViewInject(R.id.month_scroll)
    private HorizontalScrollView monthScroll;

    @ViewInject(R.id.districtType)
    private TableLayout districtLayout;

    /**
     * The plate fields below are rebuilt on every successful getPlate response. plateTableRow
     * stays null until the first one.
     */
    private GridView plateGridView;

    private MyPlateAdapter plateAdapter;

    private JSONArray plateData;

    private ArrayList<Boolean> plateDataCheck;

    private TableRow plateTableRow;

    /**
     * Set only by a tap on a district cell, so it is null until the user picks a district.
     */
    private String districtId;

    @ViewInject(R.id.type_group)
    private RadioGroup typeRadioGroup;

    /**
     * Null means no single plate is chosen. A district tap resets it, and a plate tap sets it from
     * plateData.
     */
    private String plateId;

    /**
     * Sent as type_id. It holds the type grid position as a string, so "0" matches the first
     * entry, which starts checked.
     */
    private String typeId = "0";

    /**
     * Static, so these are shared by every instance of this activity. getBlockDate sets them to
     * the last listed month and a month tap changes them; type taps in month mode reuse them.
     */
    public static String year = "";

    public static String month = "";

    /**
     * A fixed JSON array of eight entries, each with a name and a type from "0" to "7". Each type
     * equals its array index, which lets initType use the grid position as typeId.
     */
    private static final String typeString = "[{\"name\":\"全部\",\"type\":\"0\"},{\"name\":\"住宅\",\"type\":\"1\"},{\"name\":\"商业\",\"type\":\"2\"},{\"name\":\"办公\",\"type\":\"3\"},{\"name\":\"商办\",\"type\":\"4\"},{\"name\":\"商住\",\"type\":\"5\"},{\"name\":\"住办\",\"type\":\"6\"},{\"name\":\"综合\",\"type\":\"7\"}]";
    /**
     * District cells in the same order as districtData, so index j here matches index j in
     * districtDataCheck.
     */
    private List<View> districtList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ViewUtils.inject runs after both setContentView and setCustomView, so the lookups happen
        // once both the content layout and the custom bar view are attached.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nadi_report);
        ActionBar actionBar = getActionBar();
        ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.nadi_title_bg));

        getActionBar().setBackgroundDrawable(colorDrawable);
        actionBar.setDisplayShowCustomEnabled(true);
        View actionbarLayout = LayoutInflater.from(this).inflate(R.layout.action_layout, null);
        getActionBar().setCustomView(actionbarLayout);

        ViewUtils.inject(this);

        title.setTextColor(getResources().getColor(R.color.white));
        title.setText("最新土地公告信息");

        backButton.setImageDrawable(getResources().getDrawable(R.drawable.white_arrow));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // All data loading starts here; see initComponent for the order.
        initComponent();
    }

    /**
     * Fetches the list of available months, rebuilds the month strip with one tappable cell per
     * month, selects the last one and then loads that month's blocks. A progress dialog is shown
     * until the response or failure arrives.
     */
    private void getBlockDate() {
        showProgressDialog();
        HttpUtils httpUtils = new HttpUtils();
        final RequestParams params = new RequestParams();
        params.addBodyParameter("ak", UtileTools.md5(Constants.KEY));
        httpUtils.send(HttpRequest.HttpMethod.POST, Constants.BASE_URL + "block_date/", params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                hideProgressDialog();
                LogUtils.d((String)responseInfo.result);
                try {
                    // The body must parse to a JSON object holding both "result" and "msg". A
                    // missing key or a non-object body throws, and the outer catch only logs it,
                    // so the screen is left as it was.
                    JSONObject jsonObject = (JSONObject) new JSONTokener((String)responseInfo.result).nextValue();
                    String result = jsonObject.getString("result");
                    String msg = jsonObject.getString("msg");
                    if (result.equals(Constants.RESULT_SUCCESS)) {
                        String date = jsonObject.getString("data");
                        JSONArray dateJsonArray = new JSONArray(date);
                        // Cleared first so a second call, for example after a tap on district 0,
                        // does not add the months twice.
                        monthLayout.removeAllViews();
                        for (int i=0; i<dateJsonArray.length(); i++) {
                            JSONObject tem = dateJsonArray.getJSONObject(i);
                            View typeView = LayoutInflater.from(NadiReportActivity.this).inflate(R.layout.type_item_view, null);
                            TextView yearView = (TextView) typeView.findViewById(R.id.year);
                            yearView.setText(tem.getString("year"));
                            TextView monthView = (TextView) typeView.findViewById(R.id.month);
                            monthView.setText(tem.getString("month") + "月");
                            // The whole month object rides on the cell so that the click handler
                            // can read year and month back from the tapped view.
                            typeView.setTag(tem);
                            typeView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Deselects every cell before selecting the tapped one, so
                                    // exactly one month appears selected.
                                    for (int j=0; j<monthLayout.getChildCount(); j++) {
                                        View unSelected = monthLayout.getChildAt(j);
                                        unSelected.setSelected(false);
                                    }
                                    v.setSelected(true);
                                    JSONObject time = (JSONObject) v.getTag();
                                    try {
                                        // The casts assume the server sends year and month as
                                        // strings. A numeric value throws ClassCastException,
                                        // which the catch only logs, and no request is made.
                                        year = (String) time.get("year");
                                        month = (String) time.get("month");
                                        getTypeBlockList(typeId, year, month);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            monthLayout.addView(typeView);
                            // Only the last entry starts selected. Scrolling to the right edge is
                            // delayed by 1000 ms, presumably so the strip has been laid out; the
                            // delay is a plain post and not tied to layout.
                            if ((i+1) == dateJsonArray.length()) {
                                typeView.setSelected(true);
                                monthScroll.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        monthScroll.fullScroll(View.FOCUS_RIGHT);
                                    }
                                }, 1000);
                            }
                        }
                        // The initial request uses the last entry, matching the preselected cell.
                        // With an empty array, index -1 throws, the outer catch logs it, and no
                        // list request is sent.
                        year = (String) dateJsonArray.getJSONObject(dateJsonArray.length()-1).get("year");
                        month = (String)dateJsonArray.getJSONObject(dateJsonArray.length() - 1).get("month");
                        getTypeBlockList(typeId, year, month);
                    } else {
                        // A non-success result shows the server's own msg text as an alert
                        // Crouton.
                        Crouton.makeText(NadiReportActivity.this, msg, Style.ALERT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                hideProgressDialog();
                LogUtils.d(s);
                Crouton.makeText(NadiReportActivity.this, s, Style.ALERT).show();
            }
        });
    }

    /**
     * Loads blocks for one district, optionally narrowed to a plate, and a type. The rows use the
     * nadi_report_item_2 layout and the quote_date field. If several requests overlap, the
     * response that arrives last decides what the list shows.
     */
    private void getReport(String districtId, String plateId, String type) {
        showProgressOnly();
        HttpUtils httpUtils = new HttpUtils();
        final RequestParams params = new RequestParams();
        params.addBodyParameter("ak", UtileTools.md5(Constants.KEY));
        // The three filter values are sent as given; districtId and plateId may be null here (see
        // their fields).
        params.addBodyParameter("district_id", districtId);
        params.addBodyParameter("plate_id", plateId);
        params.addBodyParameter("type_id", type);
        httpUtils.send(HttpRequest.HttpMethod.POST, Constants.BASE_URL + "block_list/", params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                hideProgressDialog();
                LogUtils.d((String)responseInfo.result);
                try {
                    JSONObject jsonObject = (JSONObject) new JSONTokener((String)responseInfo.result).nextValue();
                    String result = jsonObject.getString("result");
                    String msg = jsonObject.getString("msg");
                    if (result.equals(Constants.RESULT_SUCCESS)) {
                        // Replaces listData and redraws every row. An empty "data" array leaves an
                        // empty list.
                        listData = jsonObject.getJSONArray("data");
                        layoutForListView.removeAllViews();
                        for (int i=0; i<listData.length(); i++) {
                            View convertView = getLayoutInflater().inflate(R.layout.nadi_report_item_2, null);
                            // Each row has its own try, so a row missing a field is skipped and
                            // the rows after it are still shown.
                            try {
                                JSONObject tem = listData.getJSONObject(i);
                                // The row's JSON object is kept as its tag; the click handler
                                // reads block_id back from it.
                                convertView.setTag(tem);
                                TextView nameTextView = (TextView) convertView.findViewById(R.id.name);
                                nameTextView.setText(tem.getString("block_name"));
                                TextView timeTextView = (TextView) convertView.findViewById(R.id.time);
                                timeTextView.setText(tem.getString("quote_date"));
                                TextView addressTextView = (TextView) convertView.findViewById(R.id.address);
                                addressTextView.setText(tem.getString("plate_name"));
                                ImageView isVideoImageView = (ImageView) convertView.findViewById(R.id.isVideo);
                                // The video icon shows only when video_url is non-empty. A missing
                                // video_url key throws, and the row is dropped before addView.
                                isVideoImageView.setVisibility(TextUtils.isEmpty(tem.getString("video_url")) ? View.GONE : View.VISIBLE);
                                // Tapping a row opens LandDetailActivity with that row's block_id
                                // as the "block_id" extra.
                                convertView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            JSONObject tem = (JSONObject) v.getTag();
                                            Intent intent = new Intent();
                                            intent.putExtra("block_id", tem.getString("block_id"));
                                            intent.setClass(NadiReportActivity.this, LandDetailActivity.class);
                                            startActivity(intent);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                layoutForListView.addView(convertView);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        Crouton.makeText(NadiReportActivity.this, msg, Style.ALERT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                hideProgressDialog();
                LogUtils.d(s);
                Crouton.makeText(NadiReportActivity.this, s, Style.ALERT).show();
            }
        });
    }

    /**
     * Loads blocks for one year, month and type on the same block_list endpoint as getReport, but
     * with year and month instead of district and plate. It uses the nadi_report_item layout and
     * the "date" field.
     */
    private void getTypeBlockList(String typeId, String year, String month) {
        showProgressOnly();
        HttpUtils httpUtils = new HttpUtils();
        final RequestParams params = new RequestParams();
        params.addBodyParameter("ak", UtileTools.md5(Constants.KEY));
        params.addBodyParameter("year", year);
        params.addBodyParameter("month", month);
        params.addBodyParameter("type_id", typeId);
        httpUtils.send(HttpRequest.HttpMethod.POST, Constants.BASE_URL + "block_list/", params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                hideProgressDialog();
                LogUtils.d((String)responseInfo.result);
                try {
                    JSONObject jsonObject = (JSONObject) new JSONTokener((String)responseInfo.result).nextValue();
                    String result = jsonObject.getString("result");
                    String msg = jsonObject.getString("msg");
                    if (result.equals(Constants.RESULT_SUCCESS)) {
                        listData = jsonObject.getJSONArray("data");
                        layoutForListView.removeAllViews();
                        for (int i=0; i<listData.length(); i++) {
                            View convertView = getLayoutInflater().inflate(R.layout.nadi_report_item, null);
                            try {
                                JSONObject tem = listData.getJSONObject(i);
                                TextView nameTextView = (TextView) convertView.findViewById(R.id.name);
                                nameTextView.setText(tem.getString("block_name"));
                                TextView timeTextView = (TextView) convertView.findViewById(R.id.time);
                                timeTextView.setText(tem.getString("date"));
                                TextView addressTextView = (TextView) convertView.findViewById(R.id.address);
                                addressTextView.setText(tem.getString("plate_name"));
                                ImageView isVideoImageView = (ImageView) convertView.findViewById(R.id.isVideo);
                                isVideoImageView.setVisibility(TextUtils.isEmpty(tem.getString("video_url")) ? View.GONE : View.VISIBLE);
                                // Here the row is added before its listener is attached. Any field
                                // failure above still stops the row before addView, since all
                                // getString calls come first.
                                convertView.setTag(tem);
                                layoutForListView.addView(convertView);
                                convertView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            JSONObject tem = (JSONObject) v.getTag();
                                            Intent intent = new Intent();
                                            intent.putExtra("block_id", tem.getString("block_id"));
                                            intent.setClass(NadiReportActivity.this, LandDetailActivity.class);
                                            startActivity(intent);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        Crouton.makeText(NadiReportActivity.this, msg, Style.ALERT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                hideProgressDialog();
                LogUtils.d(msg);
                Crouton.makeText(NadiReportActivity.this, msg, Style.ALERT).show();
            }
        });
    }

    /**
     * Builds the district table from the cached "default_area" JSON. With no cache, getDistrict
     * fetches it, saves it and calls initComponent, which re-enters this method with data present.
     */
    private void initArea() {
        String area = UtileTools.getSharedPreference(NadiReportActivity.this, "default_area", "");
        if (TextUtils.isEmpty(area)) {
            getDistrict();
        } else {
            area = UtileTools.getSharedPreference(NadiReportActivity.this, "default_area", "");
            try {
                districtData = new JSONArray(area);
                districtDataCheck = new ArrayList<>();
                // Only the first district starts checked.
                for (int i=0; i<districtData.length(); i++) {
                    districtDataCheck.add(i == 0);
                }
                // Six cells per row; rows = ceil(n / 6). For 14 districts, 14 / 6f = 2.33, which
                // rounds up to 3 rows holding 6, 6 and 2 cells.
                int column = 6;
                int rows = (int) Math.ceil((float)districtData.length()/column);
                LogUtils.d("-------the linenum is " + rows);
                // tag is the district index and runs on across rows: row i, column j maps to i * 6
                // + j until the data runs out.
                int tag = 0;
                districtList = new ArrayList<>();
                for (int i=0; i<rows; i++) {
                    TableRow tableRow = new TableRow(this);
                    tableRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                    tableRow.setPadding(20, 0, 20, 0);
                    for (int j=0; j<column; j++) {
                        View cellView = LayoutInflater.from(this).inflate(R.layout.type_grid_view_item, null);
                        ViewHolder viewHolder = new ViewHolder();
                        // Width 0 with weight 1 splits each row into equal cells. A short last row
                        // still gives its cells weight 1 each, so they fill the row's width.
                        TableRow.LayoutParams rowParams = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT);
                        rowParams.weight=1;
                        viewHolder.name = (TextView) cellView.findViewById(R.id.grid_item_name);
                        viewHolder.check = (ImageView) cellView.findViewById(R.id.grid_item_checked);
                        // Visibility comes from the flags at build time, so only cell 0 starts
                        // checked.
                        viewHolder.check.setVisibility(districtDataCheck.get(tag) == Boolean.TRUE ? View.VISIBLE : View.INVISIBLE);
                        if (j == 0) {
                            // Only the first cell of each row gets a 20 px left margin, added to
                            // the row's own 20 px padding.
                            rowParams.setMargins(20,0,0,0);
                        }
                        cellView.setLayoutParams(rowParams);
                        String name = districtData.getJSONObject(tag).getString("district_name");
                        String districtId = districtData.getJSONObject(tag).getString("district_id");
                        viewHolder.name.setText(name);
                        // The very first cell (i = 0, j = 0, i.e. index 0) always shows a fixed
                        // label instead of its district_name.
                        if (i == 0 && j == 0) {
                            viewHolder.name.setText("全市");
                        }
                        // The untagged slot holds the ViewHolder used when refreshing check marks.
                        // The keyed slots carry the index and id the click handler needs.
                        cellView.setTag(viewHolder);
                        cellView.setTag(R.id.district_position, tag);
                        cellView.setTag(R.id.district_id, districtId);
                        cellView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A tap selects this district alone, refreshes every cell's check
                                // mark and then switches mode by index.
                                int position = (int) v.getTag(R.id.district_position);
                                // The chained assignment also stores the id in the districtId
                                // field, which type and plate taps read later.
                                String districtId = NadiReportActivity.this.districtId = (String) v.getTag(R.id.district_id);
                                for (int i=0; i<districtData.length(); i++) {
                                    districtDataCheck.set(i, i == position);
                                }
                                for (int j=0; j< districtList.size(); j++) {
                                    View tem = districtList.get(j);
                                    ViewHolder viewHolder = (ViewHolder) tem.getTag();
                                    // districtList is filled in the same order as districtData, so
                                    // index j here matches the check flag for the same district.
                                    viewHolder.check.setVisibility(districtDataCheck.get(j) == Boolean.TRUE ? View.VISIBLE : View.INVISIBLE);
                                }
                                // Index 0 reloads the months and hides any plate row. This returns
                                // to month mode, and the month request then reloads the list.
                                if (position == 0) {
                                    getBlockDate();
                                    if (plateTableRow != null) {
                                        plateTableRow.setVisibility(View.GONE);
                                    }
                                } else {
                                    // getPlate runs asynchronously and only rebuilds the plate
                                    // row. The list itself is requested right away by getReport.
                                    getPlate(districtId, position);
                                    // A new district starts with all of its plates.
                                    plateId = null;
                                    getReport(districtId, plateId, typeId);
                                }
                                // This visibility doubles as the mode flag that initType's click
                                // handler reads.
                                monthLayout.setVisibility(position == 0  ? View.VISIBLE : View.GONE);
                            }
                        });
                        districtList.add(cellView);
                        tableRow.addView(cellView);
                        tag++;
                        // Stops on the last district, so a short final row holds only the
                        // remaining cells.
                        if (tag >= districtData.length()) {
                            break;
                        }
                    }
                    // Each row is appended in order, so district row i sits at index i of
                    // districtLayout while no plate row is present.
                    districtLayout.addView(tableRow);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills the type grid from the fixed typeString with the first type checked. A tap re-runs
     * whichever list request matches the current mode.
     */
    private void initType() {
        try {
            typeData = new JSONArray(typeString);
            typeDataCheck = new ArrayList<>();
            for (int i=0; i<typeData.length(); i++) {
                typeDataCheck.add(i == 0);
            }
            myGridAdapter2 = new MyGridAdapter2(this);
            typeGridView2.setAdapter(myGridAdapter2);
            typeGridView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ViewHolder viewHolder = (ViewHolder) view.getTag();
                    for (int i=0; i<typeData.length(); i++) {
                        typeDataCheck.set(i, i == position);
                    }
                    myGridAdapter2.notifyDataSetChanged();
                    // Works only because each entry's type equals its position (see typeString);
                    // the JSON "type" value itself is never read.
                    typeId = position + "";
                    // A type change filters the shown list: the last chosen month for the whole
                    // city (month strip shown), else the chosen district and plate.
                    if (monthLayout.getVisibility() == View.VISIBLE) {
                        getTypeBlockList(typeId, year, month);
                    } else {
                        getReport(districtId, plateId, typeId);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Order: build the districts (or start fetching them), build the type grid, then load months.
     * On a first run without cached districts, getDistrict calls this again, so initType and
     * getBlockDate run in both passes.
     */
    private void initComponent() {
        initArea();
        initType();
        getBlockDate();
    }

    /**
     * Fetches the plates of one district and inserts a plate-grid row directly below the table row
     * holding that district. An indicator in the row is shifted under the district's column. No
     * progress dialog is shown for this request.
     */
    private void getPlate(String districtId, int districtPosition){
        HttpUtils httpUtils = new HttpUtils();
        final RequestParams params = new RequestParams();
        // Unlike the other requests, the hashed ak value here includes the district id.
        params.addBodyParameter("ak", UtileTools.md5(Constants.KEY + districtId));
        params.addBodyParameter("district_id", districtId);
        httpUtils.send(HttpRequest.HttpMethod.POST, Constants.BASE_URL + "get_plate/", params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                LogUtils.d((String)responseInfo.result);
                try {
                    JSONObject jsonObject = (JSONObject) new JSONTokener((String)responseInfo.result).nextValue();
                    String result = jsonObject.getString("result");
                    String msg = jsonObject.getString("msg");
                    if (result.equals(Constants.RESULT_SUCCESS)) {
                        String data = jsonObject.getString("data");
                        LogUtils.d(data);
                        // Plate flags are rebuilt with the first plate checked, matching plateId
                        // being reset to null by the caller.
                        plateData = new JSONArray(data);
                        plateDataCheck = new ArrayList<>();
                        for (int i=0; i<plateData.length(); i++) {
                            plateDataCheck.add(i == 0);
                        }
                        // The previous plate row is removed first, so at most one plate row is in
                        // the table. This also keeps the index math below counting only district
                        // rows.
                        if (plateTableRow != null) {
                            districtLayout.removeView(plateTableRow);
                        }
                        int column = 6;
                        // lineNumber is the count of district rows up to and including the tapped
                        // one. For index 8: ceil(9 / 6f) = 2, so the plate row is inserted at
                        // index 2, right under row 1, which holds indices 6 to 11.
                        int lineNumber = (int) Math.ceil((float)(districtPosition + 1)/column);
                        // Both branches give districtPosition % 6, the column of the tapped cell.
                        // For index 8 this is 2.
                        int padding = districtPosition < column ? districtPosition : districtPosition % column;
                        LogUtils.d("======= the padding is " + padding);
                        View row = LayoutInflater.from(NadiReportActivity.this).inflate(R.layout.plate_gride_row, null);
                        // Shift the indicator under the selected district's column
                        ImageView indicator = (ImageView) row.findViewById(R.id.indicator);
                        ViewGroup.MarginLayoutParams source = new ViewGroup.MarginLayoutParams(indicator.getLayoutParams());
                        // Each column is taken as 100 px wide with a 50 px offset. For column 2
                        // the left margin is 2 * 100 + 50 = 250 px, and the right margin is 250
                        // plus the indicator's width.
                        source.setMargins(padding * 100 + 50, source.topMargin, padding * 100 + 50 + source.width, source.bottomMargin);
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(source);
                        indicator.setLayoutParams(layoutParams);
                        plateGridView = (GridView) row.findViewById(R.id.plate_grid);
                        plateAdapter = new MyPlateAdapter(NadiReportActivity.this);
                        plateGridView.setAdapter(plateAdapter);
                        // A plate tap checks only that plate, refreshes the grid and reloads the
                        // list for the district id passed to getPlate and the current type.
                        plateGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                ViewHolder viewHolder = (ViewHolder) view.getTag();
                                for (int i=0; i<plateData.length(); i++) {
                                    plateDataCheck.set(i, i == position);
                                }
                                plateAdapter.notifyDataSetChanged();
                                try {
                                    // Position 0 is labelled with the fixed "all" text in
                                    // MyPlateAdapter, yet still sends the plate_id of entry 0 from
                                    // the data.
                                    plateId = plateData.getJSONObject(position).getString("plate_id");
                                    getReport(districtId, plateId, typeId);
                                    LogUtils.d("-------- the platId is " + plateId);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                        plateTableRow = new TableRow(NadiReportActivity.this);
                        plateTableRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
                        plateTableRow.addView(row);
                        TableRow.LayoutParams rowParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,TableRow.LayoutParams.WRAP_CONTENT);
                        row.setLayoutParams(rowParams);
                        // Inserting at lineNumber places the plate row directly after the district
                        // row that was tapped.
                        districtLayout.addView(plateTableRow, lineNumber);

                    } else {
                        Crouton.makeText(NadiReportActivity.this, msg, Style.ALERT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.d(msg);
                Crouton.makeText(NadiReportActivity.this, msg, Style.ALERT).show();
            }
        });
    }

    /**
     * Fetches the type list, saves it as "default_type" and re-runs initComponent. initType builds
     * its grid from the fixed typeString and does not read this preference.
     */
    private void getType() {
        HttpUtils httpUtils = new HttpUtils();
        final RequestParams params = new RequestParams();
        params.addBodyParameter("ak", UtileTools.md5(Constants.KEY));
        httpUtils.send(HttpRequest.HttpMethod.POST, Constants.BASE_URL + "blcok_type_list/", params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                LogUtils.d((String)responseInfo.result);
                try {
                    JSONObject jsonObject = (JSONObject) new JSONTokener((String)responseInfo.result).nextValue();
                    String result = jsonObject.getString("result");
                    String msg = jsonObject.getString("msg");
                    if (result.equals(Constants.RESULT_SUCCESS)) {
                        String data = jsonObject.getString("data");
                        // initComponent runs the whole initialisation again, including another
                        // getBlockDate.
                        UtileTools.saveSharedPerference(NadiReportActivity.this, "default_type", data);
                        initComponent();
                    } else {
                        Crouton.makeText(NadiReportActivity.this, msg, Style.ALERT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.d(s);
                Crouton.makeText(NadiReportActivity.this, s, Style.ALERT).show();
            }
        });
    }

    /**
     * Fetches the district list (with is_new set to "1"), caches it as "default_area" and re-runs
     * initComponent so initArea can build the table from the cache.
     */
    private void getDistrict() {
        showProgressOnly();
        HttpUtils httpUtils = new HttpUtils();
        final RequestParams params = new RequestParams();
        params.addBodyParameter("ak", UtileTools.md5(Constants.KEY));
        params.addBodyParameter("is_new", "1");
        httpUtils.send(HttpRequest.HttpMethod.POST, Constants.BASE_URL + "get_district/", params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                hideProgressDialog();
                LogUtils.d((String)responseInfo.result);
                try {
                    JSONObject jsonObject = (JSONObject) new JSONTokener((String)responseInfo.result).nextValue();
                    String result = jsonObject.getString("result");
                    String msg = jsonObject.getString("msg");
                    if (result.equals(Constants.RESULT_SUCCESS)) {
                        String data = jsonObject.getString("data");
                        // After saving, initArea finds the cache non-empty and builds the table;
                        // getBlockDate then loads the months again.
                        UtileTools.saveSharedPerference(NadiReportActivity.this, "default_area", data);
                        initComponent();
                    } else {
                        Crouton.makeText(NadiReportActivity.this, msg, Style.ALERT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onFailure(HttpException e, String s) {
                hideProgressDialog();
                LogUtils.d(s);
                Crouton.makeText(NadiReportActivity.this, s, Style.ALERT).show();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed with no action.
        if (id == R.id.action_settings) {
            return true;
        }

        // Home finishes the activity but does not return, so the item still goes on to the
        // superclass.
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Grid adapter over districtData and districtDataCheck. getCount assumes districtData is set.
     */
    class MyGridAdapter extends BaseAdapter {

        /**
         * The adapter reads the activity's districtData and districtDataCheck directly, so both
         * must be set before the grid asks for rows.
         */
        private Context mContext;
        private LayoutInflater mLayoutInflater;

        @Override
        public int getCount() {
            return districtData.length();
        }

        @Override
        public Object getItem(int position) {
            // Items carry no object or id; callers work from positions and the activity's JSON
            // arrays.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public MyGridAdapter(Context context) {
            mContext = context;
            mLayoutInflater = LayoutInflater.from(mContext);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // The usual holder pattern: a recycled view keeps its ViewHolder in its tag, so
            // findViewById runs only when a view is first inflated.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.type_grid_view_item, null);
                viewHolder = new ViewHolder();
                viewHolder.name = (TextView) convertView.findViewById(R.id.grid_item_name);
                viewHolder.check = (ImageView) convertView.findViewById(R.id.grid_item_checked);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            try {
                JSONObject tem = districtData.getJSONObject(position);
                String name = tem.getString("district_name");
                viewHolder.name.setText(name);
                // The check mark follows the parallel flag list, which must be at least as long as
                // districtData.
                viewHolder.check.setVisibility(districtDataCheck.get(position) == Boolean.TRUE ? View.VISIBLE : View.INVISIBLE);
                // Position 0 always gets the fixed label, overriding its district_name.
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
     * Grid adapter for the fixed type list; the check mark follows typeDataCheck.
     */
    class  MyGridAdapter2 extends BaseAdapter {

        private Context mContext;
        private LayoutInflater mLayoutInflater;

        @Override
        public int getCount() {
            // typeData must be parsed before the grid asks for rows; initType sets it before
            // attaching this adapter.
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

        public MyGridAdapter2(Context context) {
            mContext = context;
            mLayoutInflater = LayoutInflater.from(mContext);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.type_grid_view_item, null);
                viewHolder = new ViewHolder();
                viewHolder.name = (TextView) convertView.findViewById(R.id.grid_item_name);
                viewHolder.check = (ImageView) convertView.findViewById(R.id.grid_item_checked);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            try {
                JSONObject tem = typeData.getJSONObject(position);
                // Position 0 shows the fixed label; other positions use the entry's "name" field.
                if (position == 0) {
                    viewHolder.name.setText("全部");
                } else {
                    viewHolder.name.setText(tem.getString("name"));
                }
                // The check mark follows typeDataCheck, which the type tap handler resets so that
                // only one entry is true.
                viewHolder.check.setVisibility(typeDataCheck.get(position) == Boolean.TRUE ? View.VISIBLE : View.INVISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }


            return convertView;
        }
    }

    /**
     * List adapter over listData. It returns zero rows while listData is null.
     */
    class MyListViewAdapter extends BaseAdapter {

        private Context mContext;
        private LayoutInflater mLayoutInflater;


        public MyListViewAdapter(Context context) {
            mContext = context;
            mLayoutInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            // Null-safe count: zero rows until the first list response sets listData.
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
            ListViewHolder listViewHolder;
            if (convertView == null) {
                // Uses the same row layout and fields as getTypeBlockList, but routes the date
                // through getDate.
                convertView = mLayoutInflater.inflate(R.layout.nadi_report_item, null);
                listViewHolder = new ListViewHolder();
                listViewHolder.name = (TextView) convertView.findViewById(R.id.name);
                listViewHolder.time = (TextView) convertView.findViewById(R.id.time);
                listViewHolder.address = (TextView) convertView.findViewById(R.id.address);
                convertView.setTag(listViewHolder);
            } else {
                listViewHolder = (ListViewHolder) convertView.getTag();
            }
            try {
                JSONObject tem = listData.getJSONObject(position);
                listViewHolder.name.setText(tem.getString("block_name"));
                listViewHolder.time.setText(getDate(tem.getString("date")));
                listViewHolder.address.setText(tem.getString("plate_name"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        /**
         * Keeps the text after the first "月" character. If there is none, indexOf gives -1, so
         * substring(0) returns the whole string.
         */
        private String getDate(String date) {
            return date.substring(date.indexOf("月") + 1);
        }
    }

    /**
     * Holder shared by the district cells built in initArea and by all three grid adapters; each
     * cell has one name and one check mark.
     */
    static  class ViewHolder {

        TextView name;

        ImageView check;

    }

    /**
     * Holder for the three text fields of a list row in MyListViewAdapter.
     */
    static class ListViewHolder {
        TextView name;

        TextView time;

        TextView address;
    }

    /**
     * Adapter over plateData. The check mark follows plateDataCheck, which must be the same
     * length.
     */
    class MyPlateAdapter extends BaseAdapter {

        private Context mContext;
        private LayoutInflater mLayoutInflater;

        @Override
        public int getCount() {
            // plateData must be set before this adapter is attached, which getPlate does on the
            // line before.
            return plateData.length();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public MyPlateAdapter(Context context) {
            mContext = context;
            mLayoutInflater = LayoutInflater.from(mContext);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.type_grid_view_item, null);
                viewHolder = new ViewHolder();
                viewHolder.name = (TextView) convertView.findViewById(R.id.grid_item_name);
                viewHolder.check = (ImageView) convertView.findViewById(R.id.grid_item_checked);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            try {
                JSONObject tem = plateData.getJSONObject(position);
                String name = tem.getString("plate_name");
                viewHolder.name.setText(name);
                // Only the plate flagged in plateDataCheck shows its check mark.
                viewHolder.check.setVisibility(plateDataCheck.get(position) == Boolean.TRUE ? View.VISIBLE : View.INVISIBLE);
                // The first plate always shows the fixed label, though a tap on it still uses that
                // entry's plate_id.
                if (position == 0) {
                    viewHolder.name.setText("全部");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            return convertView;
        }
    }
}
