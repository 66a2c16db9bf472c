/*
 * Shows figures for one block, plate or district passed in by intent extras, inside a ViewPager
 * with a page indicator, a right-side SlidingMenu and an action bar whose colour and title follow
 * the selected page. The month radio group and the custom date range never query anything
 * directly: postEvent and doSearch build a RefreshEvent from the intent ids, the current period
 * type and a start and end date, and post it sticky on the default EventBus for its subscribers.
 * The favourite item in the options menu posts the current page's category to collect_add/. A
 * ResetPassEvent on the bus closes the screen.
 */
package com.hw.juece.activitys;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.bigkoo.pickerview.TimePopupWindow;
import com.hw.juece.Constants;
import com.hw.juece.HuawuApplication;
import com.hw.juece.R;
import com.hw.juece.activitys.fragment.NadiFragment;
import com.hw.juece.event.RefreshEvent;
import com.hw.juece.event.ResetPassEvent;
import com.hw.juece.utils.DialogTool;
import com.hw.juece.utils.UtileTools;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.viewpagerindicator.CirclePageIndicator;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;
import org.json.JSONTokener;

public class NadiInfoActivity extends BaseActivity implements
        NadiFragment.OnFragmentInteractionListener {

    /**
     * Read from the launching intent's extras in onCreate; each stays null when the caller did not
     * send that extra, and they are copied into every RefreshEvent and into the favourite request.
     */
    private String blockId;
    private String plateId;
    private String districtId;
    private String districtName;
    private String plateName;

    @ViewInject(R.id.viewPager)
    private ViewPager viewPager;

    @ViewInject(R.id.indicator)
    private CirclePageIndicator indicator;

    @ViewInject(R.id.current_month)
    private RadioButton currentMonth;
    @ViewInject(R.id.three_month)
    private RadioButton threeMonth;
    @ViewInject(R.id.six_month)
    private RadioButton sixMonth;
    @ViewInject(R.id.twl_month)
    private RadioButton twlMonth;

    @ViewInject(R.id.month_group)
    private RadioGroup monthGroup;

    /**
     * Index of the page last reported by onPageSelected; addCollection turns it into the favourite
     * category, so it stays 0 until a page change is reported.
     */
    private int currentPostion = 0;

    /**
     * Period code sent as both type and toDate of each RefreshEvent: 1 for current_month, 2 for
     * three_month, 3 for six_month, 4 for twl_month, which opens the custom date row. It starts at
     * 2 to match the postEvent("2") call in onCreate.
     */
    private String type = "2";

    /**
     * Row holding the two date buttons; it is made visible only when type becomes 4.
     */
    @ViewInject(R.id.time_picker)
    private View timePicker;

    @ViewInject(R.id.search_btn)
    private Button searchBtn;

    @ViewInject(R.id.start_time_btn)
    private Button startTimeBtn;

    @ViewInject(R.id.end_time_btn)
    private Button endTimeBtn;

    SlidingMenu menu;

    /**
     * One date picker shared by both date buttons; targetBtn decides which button gets the chosen
     * date.
     */
    TimePopupWindow pwTime;

    /**
     * Null until one of the date buttons is clicked; the picker can only report a date after such
     * a click has set it.
     */
    private Button targetBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nadi_info);

        // Must come after setContentView, because the @ViewInject fields are looked up in the
        // inflated layout; every use of them below depends on this.
        ViewUtils.inject(this);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.nadi_title_bg));
        actionBar.setBackgroundDrawable(colorDrawable);
        actionBar.setTitle("   拿地");
        getActionBar().setSubtitle("    BUY LAND");

        // configure the SlidingMenu
        menu = new SlidingMenu(this);
        menu.setMode(SlidingMenu.RIGHT);
        // With touch mode NONE the menu cannot be dragged open; it opens only through
        // menu.toggle() from the action-bar item with id 1.
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        menu.setShadowWidthRes(R.dimen.shadow_width);
        menu.setShadowDrawable(R.drawable.shadow);
        menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        menu.setFadeDegree(0.35f);
        menu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
        menu.setMenu(R.layout.slider_menu);

        blockId = getIntent().getStringExtra("block_id");
        plateId = getIntent().getStringExtra("plate_id");
        districtId = getIntent().getStringExtra("district_id");
        districtName = getIntent().getStringExtra("district_name");
        plateName = getIntent().getStringExtra("plate_name");

		MyFragmentPageAdapter pageAdapter = new MyFragmentPageAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pageAdapter);
		// Keeps up to five pages on each side of the current one alive, so the state adapter does
		// not destroy and rebuild them.
		viewPager.setOffscreenPageLimit(5);

        indicator.setViewPager(viewPager);
        // The listener goes on the indicator rather than on the pager, because the indicator
        // registers itself as the pager's listener and passes page changes on to the one it is
        // given.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                LogUtils.d(i + "");

                // Recorded before restyling, so a later favourite request uses the page now shown.
                // Each branch below gives the action bar that page's colour and title and swaps
                // the four month buttons to matching drawables; positions other than 0 to 2 only
                // update currentPostion.
                currentPostion = i;
                if (i == 0) {
                    ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.nadi_title_bg));
                    getActionBar().setBackgroundDrawable(colorDrawable);
                    getActionBar().setTitle("拿地");
                    getActionBar().setSubtitle("BUY LAND");

                    currentMonth.setBackground(getResources().getDrawable(R.drawable.blue_bt_1));
                    threeMonth.setBackground(getResources().getDrawable(R.drawable.blue_bt_2));
                    sixMonth.setBackground(getResources().getDrawable(R.drawable.blue_bt_3));
                    twlMonth.setBackground(getResources().getDrawable(R.drawable.blue_bt_4));
                }
                if (i == 1) {
                    ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.design_title_bg));
                    getActionBar().setBackgroundDrawable(colorDrawable);
                    getActionBar().setTitle("设计");
                    getActionBar().setSubtitle("DESIGN");

                    currentMonth.setBackground(getResources().getDrawable(R.drawable.orange_bt_1));
                    threeMonth.setBackground(getResources().getDrawable(R.drawable.orange_bt_2));
                    sixMonth.setBackground(getResources().getDrawable(R.drawable.orange_bt_3));
                    twlMonth.setBackground(getResources().getDrawable(R.drawable.orange_bt_4));
                }
                if (i == 2) {
                    ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.marketing_title_bg));
                    getActionBar().setBackgroundDrawable(colorDrawable);
                    getActionBar().setTitle("营销");
                    getActionBar().setSubtitle("MARKETING");

                    currentMonth.setBackground(getResources().getDrawable(R.drawable.red_bt_1));
                    threeMonth.setBackground(getResources().getDrawable(R.drawable.red_bt_2));
                    sixMonth.setBackground(getResources().getDrawable(R.drawable.red_bt_3));
                    twlMonth.setBackground(getResources().getDrawable(R.drawable.red_bt_4));
                }
                // Makes the system call onCreateOptionsMenu again after the page change.
                invalidateOptionsMenu();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        monthGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // An id not listed here leaves type unchanged.
                switch (checkedId) {
                    case R.id.current_month:
                        type = "1";
                        break;
                    case R.id.three_month:
                        type = "2";
                        break;
                    case R.id.six_month:
                        type = "3";
                        break;
                    case R.id.twl_month:
                        type = "4";
                        break;
                }
                // Choosing the custom range posts nothing yet; doSearch posts once both dates are
                // picked. Any preset posts at once and resets both labels to the placeholder text
                // that doSearch rejects, so dates from an earlier range are not reused.
                if(type.equals("4")) {
                    timePicker.setVisibility(View.VISIBLE);
                } else {
                    postEvent(type);
                    timePicker.setVisibility(View.GONE);

                    startTimeBtn.setText("选择开始时间");
                    endTimeBtn.setText("选择截止时间");
                }
            }
        });

        // Initial query for the default three_month period. It runs before the date picker is set
        // up and before this activity registers on the bus.
        postEvent("2");

        pwTime = new TimePopupWindow(this, TimePopupWindow.Type.YEAR_MONTH_DAY);
        pwTime.setTime(new Date());
        pwTime.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // Replaces the placeholder label with the date in the yyyy-MM-dd form that
                // doSearch sends unchanged.
                targetBtn.setText(getTime(date));
            }
        });

        startTimeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // targetBtn records which button opened the shared picker, so onTimeSelect writes the
                // date back to that button. The picker is always anchored at startTimeBtn.
                targetBtn = startTimeBtn;
                pwTime.showAtLocation(startTimeBtn, Gravity.BOTTOM, 0, 0, new Date());
            }
        });

        endTimeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                targetBtn = endTimeBtn;
                pwTime.showAtLocation(startTimeBtn, Gravity.BOTTOM, 0, 0, new Date());
            }
        });

        EventBus.getDefault().register(this);
    }

    /**
     * Finishes this screen when a ResetPassEvent is posted on the bus. Registration
     * happens at the end of onCreate and unregistration in onDestroy.
     */
    public void onEventMainThread(ResetPassEvent event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    // posts a sticky refresh event for the given period type
    private void postEvent(String type) {
        // Only the day of month is changed, so the time of day stays as it is; getTime keeps just
        // the date part.
        Calendar c = Calendar.getInstance();
        // One month up to the 2nd of this month, in this year: in January 2025 "2024-12-02" to
        // "2025-01-02".
        c.set(Calendar.DAY_OF_MONTH, 2);
        String time2 = getTime(c.getTime());
        // Day 2 exists in every month, so stepping back a month never clamps the day, and the year
        // rolls back on its own when needed.
        c.add(Calendar.MONTH, -1);
        String time1 = getTime(c.getTime());

        RefreshEvent event = new RefreshEvent();
        event.setBlockId(blockId);
        event.setPlateId(plateId);
        event.setType(type);
        event.setToDate(type);
        event.setTime1(time1);
        event.setTime2(time2);
        event.setDistrictId(districtId);
        event.setPlateName(plateName);
        // A sticky post keeps this as the latest RefreshEvent on the bus, so a subscriber that
        // registers after this call still receives it.
        EventBus.getDefault().postSticky(event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The order values run opposite to the ids, so the items are placed share, home,
        // favourite, menu from the left; onOptionsItemSelected tests the ids 1 to 4, not the
        // order.
        MenuItem menuItem = menu.add(Menu.NONE, 1, 4, "菜单");
        {
            menuItem.setIcon(R.drawable.setting_icon);
            MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        MenuItem menuItem1 = menu.add(Menu.NONE, 2, 3, "收藏");
        {
            menuItem1.setIcon(R.drawable.add_collection);
            MenuItemCompat.setShowAsAction(menuItem1, MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        MenuItem menuItem2 = menu.add(Menu.NONE, 3, 2, "主页");
        {
            menuItem2.setIcon(R.drawable.icon_home);
            MenuItemCompat.setShowAsAction(menuItem2, MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        MenuItem menuItem3 = menu.add(Menu.NONE, 4, 1, "分享");
        {
            menuItem3.setIcon(R.drawable.share);
            MenuItemCompat.setShowAsAction(menuItem3, MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        return true;
    }


    /**
     * Posts the custom range taken from the two date-button labels. A label still starting with
     * 选择, the placeholder text, means no date was picked there: an error dialog is shown and
     * nothing is posted. Otherwise both labels already hold yyyy-MM-dd dates written by the
     * picker.
     */
    public void doSearch(View view) {
        String time1 = startTimeBtn.getText().toString();
        String time2 = endTimeBtn.getText().toString();

        if(time1.startsWith("选择")) {
            DialogTool.createMessageDialog(this, "错误", "请选择正确的开始时间", "我知道了", null, -1).show();
            return;
        }
        if(time2.startsWith("选择")) {
            DialogTool.createMessageDialog(this, "错误", "请选择正确的截止时间", "我知道了", null, -1).show();
            return;
        }


        RefreshEvent event = new RefreshEvent();
        event.setBlockId(blockId);
        event.setPlateId(plateId);
        event.setType(type);
        event.setToDate(type);
        event.setTime1(time1);
        event.setTime2(time2);
        event.setDistrictId(districtId);
        event.setPlateName(plateName);
        EventBus.getDefault().postSticky(event);

        // INVISIBLE hides the row but keeps its space, unlike the GONE used when a preset period
        // is chosen.
        timePicker.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The checks are separate ifs, and each id matches at most one of them; every id except
        // action_settings still reaches super. Id 4, share, has no branch here.
        int id = item.getItemId();
        if(id == 1) {
            menu.toggle();
        }
        if (id == 3) {
            Intent i = new Intent();
            i.setClass(this, MainActivity.class);
            // CLEAR_TOP removes the activities above an existing MainActivity in the task, this
            // one included, so going home does not leave this screen on the back stack.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }
        if (id == 2) {
           addCollection();
        }
        if(id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void addCollection(){
        showProgressOnly();
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();

        String temType = "1";

        // Maps the page to the category sent as type and used in ak: 0 gives 1, 1 gives 2, 2 gives
        // 4, and any other position keeps the default 1. On page 1, ak is the md5 of Constants.KEY
        // followed by "2".
        switch(currentPostion) {
            case 0:
                temType = "1";
                break;
            case 1:
                temType = "2";
                break;
            case 2:
                temType = "4";
                break;
        }
        params.addBodyParameter("ak", UtileTools.md5(Constants.KEY + temType));
        // register_id from shared preferences, or an empty string if it was never saved.
        params.addBodyParameter("mobile_mark", UtileTools.getSharedPreference(this
                , "register_id", ""));

        // MyCollectionActivity sends no plate_name and LandDetailActivity no district_name: a null name adds nothing.
        params.addBodyParameter("show_name", (districtName == null ? "" : districtName) + (plateName == null ? "" : plateName));
        params.addBodyParameter("type", temType);
        // getLocalUser() must not be null here, or this line throws before the request is sent.
        params.addBodyParameter("s_term", HuawuApplication.getInstance().getLocalUser().getId() + "");

        params.addBodyParameter("district_id", districtId);
        params.addBodyParameter("plate_id", plateId);

        httpUtils.send(HttpRequest.HttpMethod.POST, Constants.BASE_URL + "collect_add/", params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                try{
                    // Dismissed first so the progress dialog closes even when parsing below
                    // throws; such exceptions are only printed, and the user sees no message.
                    hideProgressDialog();
                    LogUtils.d((String) responseInfo.result);
                    JSONTokener jsonTokener = new JSONTokener((String) responseInfo.result);
                    // The cast needs a JSON object body; an array or plain text throws and goes to
                    // the catch.
                    JSONObject result = (JSONObject) jsonTokener.nextValue();
                    String resultStr = result.getString("result");
                    String message = result.getString("msg");
                    if (resultStr.equals(Constants.RESULT_SUCCESS)) {
                        Crouton.makeText(NadiInfoActivity.this, "收藏成功", Style.INFO).show();
                    } else {
                        Crouton.makeText(NadiInfoActivity.this, message, Style.ALERT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(HttpException e, String s) {
                hideProgressDialog();
                // s is the failure text from the HTTP library, shown as it is.
                Crouton.makeText(NadiInfoActivity.this, s, Style.ALERT).show();

            }
        });
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    /**
     * Builds a new SimpleDateFormat on each call, using the default locale and time zone, and
     * gives a zero-padded year-month-day string; postEvent and the date labels both use this form.
     */
    public static String getTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    class MyFragmentPageAdapter extends FragmentStatePagerAdapter {

        public MyFragmentPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // A single page, so the pager shows only the NadiFragment and the indicator draws one
            // dot.
            return 1;
        }

        @Override
        public Fragment getItem(int position) {
			// Positions other than 0 return null; getCount keeps the pager from asking for them.
			Fragment fragment = null;
			switch (position) {
				case 0:
					// The fragment gets the plate and district names, either of which may be null.
					fragment = NadiFragment.newInstance(plateName, districtName);
					break;
			}
			return fragment;
        }
    }
}
