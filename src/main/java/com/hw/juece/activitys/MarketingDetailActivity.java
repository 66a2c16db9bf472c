/*
 * Shows the detail screen for one house named by Intent extras: price, area, supply and rank
 * figures, house-type radio buttons, four chart tabs, a follow star with a follower count, and a
 * deal list. onCreate styles the screen according to whether the "from" extra is set, builds the
 * tabs and list, and then starts getHouseData and getHouseDetailList. Each request goes through
 * xUtils HttpUtils and updates views in its callback. Choosing a house type refetches the header
 * and posts a sticky RefreshChartEvent carrying the house, type, dates, group_type, from and
 * compare_type. The star adds or removes the house through separate endpoints after an entitlement
 * check and posts LoupanAddEvent or LoupanRemoveEvent.
 */
package com.hw.juece.activitys;

import android.app.ActionBar;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.camnter.easyslidingtabs.widget.EasySlidingTabs;
import com.hw.juece.Constants;
import com.hw.juece.HuawuApplication;
import com.hw.juece.R;
import com.hw.juece.activitys.fragment.MarketFangxingFragment;
import com.hw.juece.activitys.fragment.MarketLoucengFragment;
import com.hw.juece.activitys.fragment.MarketPriceFragment;
import com.hw.juece.activitys.fragment.MarketQushiFragment;
import com.hw.juece.event.LoupanAddEvent;
import com.hw.juece.event.LoupanRemoveEvent;
import com.hw.juece.event.RefreshChartEvent;
import com.hw.juece.gson.Customer;
import com.hw.juece.utils.DialogTool;
import com.hw.juece.utils.UtileTools;
import com.hw.juece.widget.AdapterForLinearLayout;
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

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MarketingDetailActivity extends BaseActivity {
    @ViewInject(R.id.left_imbt)
    private ImageButton backButton;
    @ViewInject(R.id.action_bar_title)
    private TextView titleView;
    @ViewInject(R.id.easy_vp)
    private ViewPager easyViewPager;
    @ViewInject(R.id.easy_sliding_tabs)
    private EasySlidingTabs easySlidingTabs;
    @ViewInject(R.id.list_view)
    private ListView listView;
    @ViewInject(R.id.year_view)
    private TextView year;
    @ViewInject(R.id.gz_num)
    private TextView gzNum;
    @ViewInject(R.id.chengjiao_title)
    private TextView chengjiaoTitleView;
    @ViewInject(R.id.first_house_title)
    private TextView firstTitle;
    @ViewInject(R.id.more_btn)
    private Button moreBtn;
    @ViewInject(R.id.house_type_group)
    private RadioGroup houseTypeGroup;
    @ViewInject(R.id.house_name)
    private TextView houseNameView;
    @ViewInject(R.id.collectStar)
    private CheckBox collectStar;
    @ViewInject(R.id.label_city_title)
    private TextView labelCityTitle;
    @ViewInject(R.id.label_district_title)
    private TextView labelDistrictTitle;
    @ViewInject(R.id.label_plate_title)
    private TextView labelPlateTitle;
    @ViewInject(R.id.label_min_price)
    private TextView label_min_price;
    @ViewInject(R.id.label_max_price)
    private TextView label_max_price;
    @ViewInject(R.id.label_avg_price)
    private TextView label_avg_price;
    @ViewInject(R.id.label_total_area)
    private TextView label_total_area;
    @ViewInject(R.id.label_chengjiao_area)
    private TextView label_chengjiao_area;
    @ViewInject(R.id.label_cunliang_area)
    private TextView label_cunliang_area;
    @ViewInject(R.id.label_total_supply)
    private TextView label_total_supply;
    @ViewInject(R.id.label_chengjiao_supply)
    private TextView label_chengjiao_supply;
    @ViewInject(R.id.label_cunliang_supply)
    private TextView label_cunliang_supply;
    @ViewInject(R.id.label_total_rank)
    private TextView label_total_rank;
    @ViewInject(R.id.label_area_rank)
    private TextView label_area_rank;
    @ViewInject(R.id.label_city_rank)
    private TextView label_city_rank;
    /**
     * Holds a coloured header plus at most ten hand-built deal rows from getHouseDetailList,
     * separate from listView, which MyListAdapter fills from the same listData.
     */
    @ViewInject(R.id.linear_list)
    private LinearLayoutForListView layoutForListView;

    private AdapterForLinearLayout adapterForLinearLayout;

    /**
     * houseId, houseName, time1, time2, to_date and from are copied from Intent extras and are
     * null when an extra is absent. house_type_id starts at "1" to match the button checked in
     * onCreate, and is later replaced by the tag of the selected button. group_type and
     * compare_type are never reassigned here, so every RefreshChartEvent carries "1" and "0".
     */
    private String houseId, houseName, group_type = "1",
            house_type_id = "1", time1, time2, to_date, from, compare_type = "0";
    private TabsFragmentAdapter tabsFragmentAdapter;
    private MyListAdapter myListAdapter;
    /**
     * The deal rows of the last successful getHouseDetailList response. It is null until then, and
     * MyListAdapter.getCount treats that as zero rows.
     */
    private JSONArray listData;
    private boolean init = true;
    /**
     * Static, so one value is shared by all instances of this activity. getHouseData replaces it
     * with the application's set on each successful response and only reads it to set the star.
     */
    private static HashSet<String> collectSet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_marketing_detail);
        // Colours the action bar with the marketing colour first; the branch below repaints it
        // when "from" is set.
        ActionBar actionBar = getActionBar();
        final ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.marketing_title_bg));
        actionBar.setBackgroundDrawable(colorDrawable);
        getActionBar().setDisplayShowCustomEnabled(true);
        View actionbarLayout = LayoutInflater.from(this).inflate(R.layout.action_layout, null);
        getActionBar().setCustomView(actionbarLayout);
        // Runs after setContentView and after the custom action bar view is attached, so the
        // injected ids can be looked up in both.
        ViewUtils.inject(this);
        Intent intent = getIntent();
        houseId = intent.getStringExtra("house_id");
        houseName = intent.getStringExtra("house_name");
        time1 = intent.getStringExtra("time1");
        time2 = intent.getStringExtra("time2");
        to_date = intent.getStringExtra("to_date");
        from = intent.getStringExtra("from");
        // A non-empty "from" switches to the competitor colour set and the green star; null or ""
        // keeps the marketing colours and the red star. getHouseDetailList uses the same test to
        // choose the green or red table header.
        if (!TextUtils.isEmpty(from)) {
            ColorDrawable colorDrawable1 = new ColorDrawable(getResources().getColor(R.color.competitor_title_bg));
            actionBar.setBackgroundDrawable(colorDrawable1);
            year.setBackgroundColor(getResources().getColor(R.color.competitor_title_bg));
            chengjiaoTitleView.setTextColor(getResources().getColor(R.color.competitor_title_bg));
            firstTitle.setTextColor(getResources().getColor(R.color.competitor_title_bg));
            moreBtn.setBackgroundColor(getResources().getColor(R.color.competitor_title_bg));
            easySlidingTabs.setIndicatorColor(getResources().getColor(R.color.competitor_title_bg));
            collectStar.setButtonDrawable(R.drawable.start_green);
        } else {
            chengjiaoTitleView.setTextColor(getResources().getColor(R.color.marketing_title_bg));
            firstTitle.setTextColor(getResources().getColor(R.color.marketing_title_bg));
            collectStar.setButtonDrawable(R.drawable.start_red);
        }
        titleView.setText(houseName);
        titleView.setTextSize(25);
        titleView.setTextColor(getResources().getColor(R.color.white));
        houseNameView.setText(houseName);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        backButton.setImageDrawable(getResources().getDrawable(R.drawable.white_arrow));
        // Titles are matched to fragments by position, so this array and the fragment list must
        // stay in the same order and length (four each).
        String[] titles = {"趋势图", "房型成交分布", "楼层成交分布", "成交价格分布"};
        List<Fragment> list = new ArrayList<>();
        // The fragments get no arguments here. The house, type and date values this screen holds
        // are handed out only through RefreshChartEvent.
        MarketQushiFragment qushiFragment = MarketQushiFragment.newInstance(null, null);
        MarketFangxingFragment fangxingFragment = MarketFangxingFragment.newInstance(null, null);
        MarketLoucengFragment loucengFragment = MarketLoucengFragment.newInstance(null, null);
        MarketPriceFragment priceFragment = MarketPriceFragment.newInstance(null, null);
        list.add(qushiFragment);
        list.add(fangxingFragment);
        list.add(loucengFragment);
        list.add(priceFragment);
        tabsFragmentAdapter = new TabsFragmentAdapter(getSupportFragmentManager(), titles, list);
        easyViewPager.setAdapter(tabsFragmentAdapter);
        // A limit of 4 keeps every one of the four pages alive while the user swipes, so none of
        // them is destroyed and rebuilt on a tab change.
        easyViewPager.setOffscreenPageLimit(4);
        easySlidingTabs.setViewPager(easyViewPager);
        // The header is added before setAdapter because older Android versions reject
        // addHeaderView once an adapter is set.
        View headView = getLayoutInflater().inflate(R.layout.market_list_head_view, null);
        listView.addHeaderView(headView);
        myListAdapter = new MyListAdapter(this);
        listView.setAdapter(myListAdapter);
        // The radio buttons are found by String tag, and this one must exist in the layout or the
        // next line throws.
        final RadioButton button = (RadioButton) houseTypeGroup.findViewWithTag("1");
        button.setChecked(true);
        // The listener is installed after the initial setChecked, so that first check does not
        // trigger a request or an event.
        houseTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The tag of the checked button becomes the type id sent to the server, so every
                // button in the group needs a String tag.
                house_type_id = (String) group.findViewById(checkedId).getTag();
                getHouseDataOther();
                RefreshChartEvent event = new RefreshChartEvent();
                event.setTime1(time1);
                event.setTime2(time2);
                event.setHouseId(houseId);
                event.setHouseTypeId(house_type_id);
                event.setToDate(to_date);
                event.setGroupType(group_type);
                event.setFrom(from);
                event.setCompareType(compare_type);
                // The event is posted as sticky, so EventBus keeps the latest one and a subscriber
                // that registers later still receives it.
                EventBus.getDefault().postSticky(event);
            }
        });

        // A CheckBox toggles before its OnClickListener runs, so isChecked here is the new state.
        // Unchecking removes the house at once; checking first asks the server whether the account
        // may add it.
        collectStar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox tem = (CheckBox) v;
                LogUtils.d("collecStar is " + tem.isChecked());
                if (!tem.isChecked()) {
                    removeCollection(houseId);
                } else {
                    canUseCheckForCollect();
                }
            }
        });
        // The two requests run in parallel and neither waits for the other; their callbacks update
        // different views.
        getHouseData();
        getHouseDetailList();
    }

    /**
     * Asks registration_canuse whether the account is entitled. If it is, the house is added, the
     * star is kept checked and the count goes up by one. If not, the house is still added while
     * HuawuApplication.currentCollectionNum is below 6, and the screen then closes. Otherwise the
     * star is unchecked and a purchase dialog leads to PayActivity.
     */
    private void canUseCheckForCollect() {
        HttpUtils httpUtils = new HttpUtils();
        Customer user = HuawuApplication.getInstance().getLocalUser();
        RequestParams params = new RequestParams();
        // ak here is the MD5 of Constants.KEY followed by the registration id. The add and delete
        // calls hash KEY plus houseId, and the info calls hash KEY alone.
        params.addBodyParameter("ak", UtileTools.md5(Constants.KEY + user.getRegistrationId()));
        params.addBodyParameter("registration_id", user.getRegistrationId());
        params.addBodyParameter("mobile_mark", UtileTools.getSharedPreference(this, "register_id", ""));
        params.addBodyParameter("canuse_type", "1");
        httpUtils.send(HttpRequest.HttpMethod.POST, Constants.BASE_URL + "registration_canuse/", params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                LogUtils.d((String) responseInfo.result);
                try {
                    JSONTokener jsonParser = new JSONTokener((String) responseInfo.result);
                    JSONObject result = (JSONObject) jsonParser.nextValue();
                    String success = result.getString("result");
                    String msg = result.getString("msg");
                    // Entitled branch, reached when "result" equals Constants.RESULT_SUCCESS. Any
                    // other value, including a missing field, ends in the catch or the limited
                    // branch below.
                    if (success.equals(Constants.RESULT_SUCCESS)) {
                        HttpUtils httpUtils = new HttpUtils();
                        RequestParams params = new RequestParams();
                        try {
                            params.addBodyParameter("ak", UtileTools.md5(Constants.KEY + houseId));
                            params.addBodyParameter("house_id", houseId);
                            // For adding, registration_id is the local user's getId() as a string,
                            // while removeCollection sends getRegistrationId().
                            params.addBodyParameter("registration_id", "" + HuawuApplication.getInstance().getLocalUser().getId());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        httpUtils.send(HttpRequest.HttpMethod.POST, Constants.BASE_URL + "competing_house_list_add/", params, new RequestCallBack<Object>() {
                            @Override
                            public void onSuccess(ResponseInfo<Object> responseInfo) {
                                LogUtils.d((String) responseInfo.result);
                                try {
                                    JSONTokener jsonParser = new JSONTokener((String) responseInfo.result);
                                    JSONObject result = (JSONObject) jsonParser.nextValue();
                                    String success = result.getString("result");
                                    String msg = result.getString("msg");
                                    if (success.equals(Constants.RESULT_SUCCESS)) {
                                        // The sticky LoupanAddEvent is posted before the count is
                                        // updated, so it still goes out even if the count text
                                        // cannot be parsed.
                                        EventBus.getDefault().postSticky(new LoupanAddEvent());
                                        collectStar.setChecked(true);
                                        // The follower count is read back from the TextView: "12"
                                        // becomes "13". Text that is not an integer throws
                                        // NumberFormatException, which the catch logs, and the
                                        // count is left unchanged.
                                        gzNum.setText("" + (Integer.parseInt(gzNum.getText().toString()) + 1));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(HttpException e, String s) {
                                LogUtils.d(e.toString() + s);
                                Crouton.makeText(MarketingDetailActivity.this, "加载失败: " + s, Style.ALERT).show();
                            }
                        });
                    } else {
                        // A current count of 0 to 5 still allows an add; at 6 or more the purchase
                        // dialog is shown instead.
                        if(HuawuApplication.currentCollectionNum < 6) {
                            HttpUtils httpUtils = new HttpUtils();
                            RequestParams params = new RequestParams();
                            try {
                                params.addBodyParameter("ak", UtileTools.md5(Constants.KEY + houseId));
                                params.addBodyParameter("house_id", houseId);
                                params.addBodyParameter("registration_id", "" + HuawuApplication.getInstance().getLocalUser().getId());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            httpUtils.send(HttpRequest.HttpMethod.POST, Constants.BASE_URL + "competing_house_list_add/", params, new RequestCallBack<Object>() {
                                @Override
                                public void onSuccess(ResponseInfo<Object> responseInfo) {
                                    LogUtils.d((String) responseInfo.result);
                                    try {
                                        JSONTokener jsonParser = new JSONTokener((String) responseInfo.result);
                                        JSONObject result = (JSONObject) jsonParser.nextValue();
                                        String success = result.getString("result");
                                        String msg = result.getString("msg");
                                        if (success.equals(Constants.RESULT_SUCCESS)) {
                                            EventBus.getDefault().postSticky(new LoupanAddEvent());
                                            // On success this branch closes the screen instead of
                                            // updating the star and count, as the entitled branch
                                            // does.
                                            finish();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(HttpException e, String s) {
                                    LogUtils.d(e.toString() + s);
                                    Crouton.makeText(MarketingDetailActivity.this, "加载失败: " + s, Style.ALERT).show();
                                }
                            });
                        } else {
                            // The positive button only opens PayActivity. The negative listener is
                            // null, so "取消" just dismisses the dialog; the house was not added.
                            collectStar.setChecked(false);
                            DialogTool.createConfirmDialog(MarketingDetailActivity.this, "提示", "亲,您关注的竞品明显比6个多啊,赶紧升级到专业版吧,竞品添加无上限呢", "购买", "取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent();
                                    intent.setClass(MarketingDetailActivity.this, PayActivity.class);
                                    startActivity(intent);
                                }
                            }, null, -1).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // No view is reset here, so the star keeps the checked state that the click gave it.
            @Override
            public void onFailure(HttpException e, String s) {
                Crouton.makeText(MarketingDetailActivity.this, s, Style.ALERT).show();
                LogUtils.d(s);
            }
        });
    }

    /**
     * The parameter shadows the houseId field and takes the value passed by the click handler. On
     * a success result the star is cleared, the count goes down by one and a sticky
     * LoupanRemoveEvent is posted. Any other result is only logged, and the star keeps the
     * unchecked state from the click.
     */
    private void removeCollection(String houseId) {
        HttpUtils httpUtils = new HttpUtils();
        Customer customer = HuawuApplication.getInstance().getLocalUser();
        RequestParams params = new RequestParams();
        params.addBodyParameter("ak", UtileTools.md5(Constants.KEY + houseId));
        params.addBodyParameter("house_id", houseId);
        params.addBodyParameter("registration_id", customer.getRegistrationId());
        httpUtils.send(HttpRequest.HttpMethod.POST, Constants.BASE_URL + "competing_house_list_delete/", params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                JSONTokener jsonParser = new JSONTokener((String) responseInfo.result);
                try {
                    JSONObject result = (JSONObject) jsonParser.nextValue();
                    String success = result.getString("result");
                    String msg = result.getString("msg");
                    LogUtils.d((String) responseInfo.result);
                    if (success.equals(Constants.RESULT_SUCCESS)) {
                        collectStar.setChecked(false);
                        // Same text round-trip as the add: "12" becomes "11". A non-numeric count
                        // throws inside the try, so the remove event below is not posted in that
                        // case.
                        gzNum.setText("" + (Integer.parseInt(gzNum.getText().toString()) - 1));
                        LoupanRemoveEvent event = new LoupanRemoveEvent();
                        EventBus.getDefault().postSticky(event);
                    } else {
                        LogUtils.d(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.d(e.toString() + " " + s);
                Crouton.makeText(MarketingDetailActivity.this, "删除失败: " + s, Style.ALERT).show();
            }
        });
    }

    /**
     * Refetches only the header figures for the current house_type_id. It runs each time the radio
     * listener fires and does not touch the radio buttons or the follow star.
     */
    private void getHouseDataOther() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("ak", UtileTools.md5(Constants.KEY));
        params.addBodyParameter("house_id", houseId);
        params.addBodyParameter("house_type_id", house_type_id);
        httpUtils.send(HttpRequest.HttpMethod.POST, Constants.BASE_URL + "competing_house_info_head/", params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                try {
                    JSONTokener jsonParser = new JSONTokener((String) responseInfo.result);
                    LogUtils.d((String) responseInfo.result);
                    JSONObject result = (JSONObject) jsonParser.nextValue();
                    String success = result.getString("result");
                    String msg = result.getString("msg");
                    JSONObject headInfo = result.getJSONObject("data");
                    if (success.equals(Constants.RESULT_SUCCESS)) {
                        String type_name = headInfo.getString("house_type_plus");
                        // The type name from house_type_plus is put into the three rank titles
                        // only here; getHouseData leaves those titles as they are.
                        labelPlateTitle.setText("板块排名(" + type_name + ")");
                        labelDistrictTitle.setText("区域排名(" + type_name + ")");
                        labelCityTitle.setText("全市市排名(" + type_name + ")");
                        // Same JSON key to label mapping as in getHouseData. If a key or label
                        // changes, both places need the same change.
                        label_min_price.setText(headInfo.getString("min_price"));
                        label_max_price.setText(headInfo.getString("max_price"));
                        label_avg_price.setText(headInfo.getString("avg_price"));
                        label_total_area.setText(headInfo.getString("sum_supply_area"));
                        label_chengjiao_area.setText(headInfo.getString("sum_sell_area"));
                        label_cunliang_area.setText(headInfo.getString("sum_store_area"));
                        label_total_supply.setText(headInfo.getString("sum_supply_count"));
                        label_chengjiao_supply.setText(headInfo.getString("sum_sell_count"));
                        label_cunliang_supply.setText(headInfo.getString("sum_store_count"));
                        label_total_rank.setText(headInfo.getString("plate_rank_num"));
                        label_area_rank.setText(headInfo.getString("district_rank_num"));
                        label_city_rank.setText(headInfo.getString("all_rank_num"));
                    } else {
                        Crouton.makeText(MarketingDetailActivity.this, msg, Style.ALERT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Crouton.makeText(MarketingDetailActivity.this, "失败，请稍候再试", Style.ALERT).show();
                LogUtils.d(s + e.toString());
            }
        });
    }

    /**
     * Loads the full record: year, follower count, star state, the house types offered and the
     * header figures. It also selects the first listed type and broadcasts it to the charts.
     */
    private void getHouseData() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("ak", UtileTools.md5(Constants.KEY));
        params.addBodyParameter("house_id", houseId);
        httpUtils.send(HttpRequest.HttpMethod.POST, Constants.BASE_URL + "competing_house_info/", params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                try {
                    JSONTokener jsonParser = new JSONTokener((String) responseInfo.result);
                    LogUtils.d((String) responseInfo.result);
                    JSONObject result = (JSONObject) jsonParser.nextValue();
                    String success = result.getString("result");
                    String msg = result.getString("msg");
                    JSONObject data = result.getJSONObject("data");
                    if (success.equals(Constants.RESULT_SUCCESS)) {
                        year.setText(data.getString("year"));
                        gzNum.setText(data.getString("gz_num"));
                        // The star follows whether the application's collected set contains
                        // houseId, replacing whatever state the layout started with.
                        collectSet = HuawuApplication.getInstance().getCollectSet();
                        if (collectSet.contains(houseId)) {
                            collectStar.setChecked(true);
                        } else {
                            collectStar.setChecked(false);
                        }
                        // The server list decides which types are shown. All buttons tagged "0"
                        // through "8" are first hidden and unchecked, so each of those nine tags
                        // must exist in the group or the lookup returns null and the rest of this
                        // callback is skipped.
                        JSONArray houseTypeArray = data.getJSONArray("house_type_result");
                        for (int i = 0; i < 9; i++) {
                            houseTypeGroup.findViewWithTag(i + "").setVisibility(View.GONE);
                            ((RadioButton) houseTypeGroup.findViewWithTag(i + "")).setChecked(false);
                        }
                        for (int i = 0; i < houseTypeArray.length(); i++) {
                            JSONObject jsonObject = houseTypeArray.getJSONObject(i);
                            LogUtils.d(jsonObject.getString("name"));
                            // Each house_type_id from the server must equal one of the button tags
                            // "0" to "8"; the button's text is replaced by the server's name.
                            RadioButton radioButton = (RadioButton) houseTypeGroup.findViewWithTag(jsonObject.getString("house_type_id"));
                            radioButton.setVisibility(View.VISIBLE);
                            radioButton.setText(jsonObject.getString("name"));
                            // The first entry becomes the selection. For example, with types "3"
                            // and "5", both buttons are shown, "3" is checked and house_type_id
                            // becomes "3". setChecked here also reaches the group listener
                            // installed in onCreate, which refetches the header and posts its own
                            // event.
                            if (i == 0) {
                                house_type_id = jsonObject.getString("house_type_id");
                                radioButton.setChecked(true);
                                RefreshChartEvent event = new RefreshChartEvent();
                                event.setTime1(time1);
                                event.setTime2(time2);
                                event.setHouseId(houseId);
                                event.setHouseTypeId(house_type_id);
                                event.setToDate(to_date);
                                event.setGroupType(group_type);
                                event.setFrom(from);
                                event.setCompareType(compare_type);
                                EventBus.getDefault().postSticky(event);
                            }
                        }
                        // The header figures come from the nested house_info_head object, not from
                        // the top level of data.
                        JSONObject headInfo = data.getJSONObject("house_info_head");
                        label_min_price.setText(headInfo.getString("min_price"));
                        label_max_price.setText(headInfo.getString("max_price"));
                        label_avg_price.setText(headInfo.getString("avg_price"));
                        label_total_area.setText(headInfo.getString("sum_supply_area"));
                        label_chengjiao_area.setText(headInfo.getString("sum_sell_area"));
                        label_cunliang_area.setText(headInfo.getString("sum_store_area"));
                        label_total_supply.setText(headInfo.getString("sum_supply_count"));
                        label_chengjiao_supply.setText(headInfo.getString("sum_sell_count"));
                        label_cunliang_supply.setText(headInfo.getString("sum_store_count"));
                        label_total_rank.setText(headInfo.getString("plate_rank_num"));
                        label_area_rank.setText(headInfo.getString("district_rank_num"));
                        label_city_rank.setText(headInfo.getString("all_rank_num"));
                    } else {
                        Crouton.makeText(MarketingDetailActivity.this, msg, Style.ALERT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Crouton.makeText(MarketingDetailActivity.this, "失败，请稍候再试", Style.ALERT).show();
                LogUtils.d(s + e.toString());
            }
        });
    }

    private void refreshChart() {

    }

    /**
     * Fetches page "1" of the deal list only. The rows feed two views: MyListAdapter, through
     * listData, shows every row in listView, and the loop below copies at most ten of them into
     * layoutForListView.
     */
    private void getHouseDetailList() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("ak", UtileTools.md5(Constants.KEY));
        params.addBodyParameter("house_id", houseId);
        params.addBodyParameter("p", "1");
        httpUtils.send(HttpRequest.HttpMethod.POST, Constants.BASE_URL + "competing_house_deal_list/", params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                try {
                    JSONTokener jsonParser = new JSONTokener((String) responseInfo.result);
                    LogUtils.d((String) responseInfo.result);
                    JSONObject result = (JSONObject) jsonParser.nextValue();
                    String success = result.getString("result");
                    String msg = result.getString("msg");
                    if (success.equals(Constants.RESULT_SUCCESS)) {
                        listData = result.getJSONArray("data");
                        // The adapter reads listData directly, so notifying after the assignment
                        // is enough to redraw listView.
                        myListAdapter.notifyDataSetChanged();
                        // The linear layout is rebuilt only when rows arrived; an empty array
                        // leaves whatever it showed before.
                        if (listData.length() > 0) {
                            // Clearing first keeps a repeated call from stacking a second header
                            // and another set of rows.
                            layoutForListView.removeAllViews();
                            if (!TextUtils.isEmpty(from)) {
                                View headView = getLayoutInflater().inflate(R.layout.market_list_head_view_green, null);
                                layoutForListView.addView(headView);
                            } else {
                                View headView = getLayoutInflater().inflate(R.layout.market_list_head_view_red, null);
                                layoutForListView.addView(headView);
                            }
                            // The row count is the smaller of 10 and the array length: 25 rows
                            // give 10, and 4 rows give 4.
                            int length = 10;
                            if (listData.length() < 10) {
                                length = listData.length();
                            }
                            for (int i = 0; i < length; i++) {
                                // These rows use market_list_item_view_1, while MyListAdapter
                                // inflates market_list_item_view.
                                View convertView = getLayoutInflater().inflate(R.layout.market_list_item_view_1, null);
                                // Each row has its own try, so a row missing a key is logged and
                                // not added, and the following rows are still built.
                                try {
                                    JSONObject jsonObject = listData.getJSONObject(i);
                                    ((TextView) convertView.findViewById(R.id.content_1)).setText(jsonObject.getString("deal_address"));
                                    ((TextView) convertView.findViewById(R.id.content_2)).setText(jsonObject.getString("room_type"));
                                    ((TextView) convertView.findViewById(R.id.content_3)).setText(jsonObject.getString("house_type"));
                                    ((TextView) convertView.findViewById(R.id.content_4)).setText(jsonObject.getString("area"));
                                    ((TextView) convertView.findViewById(R.id.content_5)).setText(jsonObject.getString("total_price"));
                                    ((TextView) convertView.findViewById(R.id.content_6)).setText(jsonObject.getString("price"));
                                    ((TextView) convertView.findViewById(R.id.content_7)).setText(jsonObject.getString("cj_date"));
                                    layoutForListView.addView(convertView);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        Crouton.makeText(MarketingDetailActivity.this, msg, Style.ALERT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Crouton.makeText(MarketingDetailActivity.this, "失败，请稍候再试", Style.ALERT).show();
                LogUtils.d(s + e.toString());
            }
        });
    }

    /**
     * Has the public void method(View) shape that a layout onClick attribute needs, and passes
     * straight on to the entitlement check.
     */
    public void doMoreDetail(View view) {
        canUseCheck();
    }

    /**
     * Same registration_canuse request as canUseCheckForCollect. When entitled, it opens
     * WillSaleActivity with house_id, house_name and from; otherwise it shows the purchase dialog
     * that leads to PayActivity.
     */
    private void canUseCheck() {
        HttpUtils httpUtils = new HttpUtils();
        Customer user = HuawuApplication.getInstance().getLocalUser();
        RequestParams params = new RequestParams();
        params.addBodyParameter("ak", UtileTools.md5(Constants.KEY + user.getRegistrationId()));
        params.addBodyParameter("registration_id", user.getRegistrationId());
        params.addBodyParameter("mobile_mark", UtileTools.getSharedPreference(this, "register_id", ""));
        params.addBodyParameter("canuse_type", "1");
        httpUtils.send(HttpRequest.HttpMethod.POST, Constants.BASE_URL + "registration_canuse/", params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                LogUtils.d((String) responseInfo.result);
                try {
                    JSONTokener jsonParser = new JSONTokener((String) responseInfo.result);
                    JSONObject result = (JSONObject) jsonParser.nextValue();
                    String success = result.getString("result");
                    String msg = result.getString("msg");
                    if (success.equals(Constants.RESULT_SUCCESS)) {
                        LogUtils.d(msg);
                        Intent intent = new Intent();
                        intent.setClass(MarketingDetailActivity.this, WillSaleActivity.class);
                        intent.putExtra("house_id", houseId);
                        intent.putExtra("house_name", houseName);
                        intent.putExtra("from", from);
                        startActivity(intent);
                    } else {
                        // The negative listener is null, so cancelling only closes the dialog and
                        // nothing is opened.
                        DialogTool.createConfirmDialog(MarketingDetailActivity.this, "提示", "亲,赶紧升级到专业版吧,可以查看所有成交明细哦!", "购买", "取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setClass(MarketingDetailActivity.this, PayActivity.class);
                                startActivity(intent);
                            }
                        }, null, -1).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Crouton.makeText(MarketingDetailActivity.this, s, Style.ALERT).show();
                LogUtils.d(s);
            }
        });
    }

    /**
     * Sets a ListView's height to the total height of all its rows so that it can sit fully
     * expanded inside a scrolling parent. A null ListView or a null adapter leaves the view
     * unchanged.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        if (listView == null) {
            return;
        }
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            // Passing null as convertView makes the adapter inflate a new row for each position,
            // so no measured view is reused.
            View listItem = listAdapter.getView(i, null, listView);
            // A MeasureSpec of 0 is UNSPECIFIED with size 0, so each row reports its natural
            // height, not one limited by the parent.
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // The dividers between rows are added once per gap. For example, three rows of 100 px with
        // a 2 px divider give 300 + 2 × 2 = 304 px.
        params.height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    /**
     * Inner, non-static class, so it reads the activity's listData field on every call instead of
     * keeping its own copy.
     */
    class MyListAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater mLayoutInflater;

        public MyListAdapter(Context context) {
            this.mContext = context;
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // A null listData, before the first response, counts as zero rows, so listView is
            // empty at first.
            return listData != null ? listData.length() : 0;
        }

        @Override
        public Object getItem(int position) {
            // No item object or id is provided; callers must read the row from listData by
            // position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as they are, and a new one is inflated only when ListView
            // has none to offer.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.market_list_item_view, null);
            }
            try {
                // position is the adapter's own index; ListView wraps this adapter when a header
                // is added, so no offset for the header row is needed here.
                JSONObject jsonObject = listData.getJSONObject(position);
                ((TextView) convertView.findViewById(R.id.content_1)).setText(jsonObject.getString("deal_address"));
                ((TextView) convertView.findViewById(R.id.content_2)).setText(jsonObject.getString("room_type"));
                ((TextView) convertView.findViewById(R.id.content_3)).setText(jsonObject.getString("house_type"));
                ((TextView) convertView.findViewById(R.id.content_4)).setText(jsonObject.getString("area"));
                ((TextView) convertView.findViewById(R.id.content_5)).setText(jsonObject.getString("total_price"));
                ((TextView) convertView.findViewById(R.id.content_6)).setText(jsonObject.getString("price"));
                ((TextView) convertView.findViewById(R.id.content_7)).setText(jsonObject.getString("cj_date"));
            } catch (Exception e) {
                // If a key is missing, the fields set before it keep their new values and the
                // later TextViews keep whatever a recycled view showed before.
                e.printStackTrace();
            }
            return convertView;
        }
    }

    /**
     * Pairs each fragment with the title at the same index and also supplies tab labels to
     * EasySlidingTabs through its title interface.
     */
    class TabsFragmentAdapter extends FragmentPagerAdapter implements EasySlidingTabs.TabsTitleInterface {
        private List<Fragment> fragments;
        private String[] titles;

        public TabsFragmentAdapter(FragmentManager fm, String[] titles, List<Fragment> list) {
            super(fm);
            this.fragments = list;
            this.titles = titles;
        }

        @Override
        public SpannableString getTabTitle(int position) {
            // Tab labels are the page titles wrapped in a SpannableString; a null or empty title
            // gives an empty span.
            CharSequence title = getPageTitle(position);
            if (TextUtils.isEmpty(title)) {
                return new SpannableString("");
            }
            return new SpannableString(title);
        }

        /**
         * All four tab-drawable methods return 0 as the resource id for every position.
         */
        @Override
        public int getTabDrawableLeft(int position) {
            return 0;
        }

        @Override
        public int getTabDrawableTop(int position) {
            return 0;
        }

        @Override
        public int getTabDrawableRight(int position) {
            return 0;
        }

        @Override
        public int getTabDrawableBottom(int position) {
            return 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // A position past the end of titles gets "" instead of an
            // ArrayIndexOutOfBoundsException.
            if (position < titles.length) {
                return titles[position];
            }
            return "";
        }


        @Override
        public Fragment getItem(int position) {
            // Returns the fragment stored for this position. FragmentPagerAdapter asks for it only
            // when the FragmentManager does not already hold a fragment for that page.
            Fragment fragment = fragments.get(position);
            if (fragment == null) {
                return null;
            }
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // The page count comes from the fragment list, not the titles. Any extra fragment
            // would get an empty tab label from getPageTitle.
            return fragments.size();
        }
    }
}
