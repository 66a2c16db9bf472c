/*
 * Hosts four report fragments in a swipe-disabled pager, selected through a radio group, with a
 * right-side sliding menu opened from an action bar item. A second radio group sets a type code.
 * Most options immediately post a sticky RefreshEvent on EventBus. One option instead reveals
 * start and end date buttons, and doSearch posts an event carrying the two chosen dates. The
 * shared targetBtn field links each date button to the single TimePopupWindow callback. Because
 * events are posted sticky, fragments that subscribe later still receive the latest filter.
 */
package com.hw.juece.activitys;

import android.app.ActionBar;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.bigkoo.pickerview.TimePopupWindow;
import com.hw.juece.R;
import com.hw.juece.activitys.fragment.RankFragment;
import com.hw.juece.activitys.fragment.ReportFragment;
import com.hw.juece.activitys.fragment.ReportFragment2;
import com.hw.juece.activitys.fragment.ReportFragment3;
import com.hw.juece.activitys.fragment.ReportFragment4;
import com.hw.juece.event.RefreshEvent;
import com.hw.juece.utils.DialogTool;
import com.hw.juece.widget.MyViewPager;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ReportActivity extends BaseActivity {

    @ViewInject(R.id.viewPager)
    private MyViewPager viewPager;



    @ViewInject(R.id.typeGroup)
    private RadioGroup typeGroup;
    @ViewInject(R.id.month_group)
    private RadioGroup monthGroup;
    @ViewInject(R.id.time_picker)
    private View timePicker;

    @ViewInject(R.id.start_time_btn)
    private Button startTimeBtn;
    @ViewInject(R.id.end_time_btn)
    private Button endTimeBtn;
    @ViewInject(R.id.search_btn)
    private Button searchBtn;

    private Button targetBtn;
    /**
     * Stays "2" until a month option is checked. doSearch sends whatever value is current.
     */
    private String type = "2";
    SlidingMenu menu;
    /**
     * Set in onCreateOptionsMenu. showMenu and hideMenu iterate it, so they need the options menu
     * to have been created first.
     */
    Menu actionMenu;
    private RankFragment rankFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        ViewUtils.inject(this);


        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.report_title_bg));
        actionBar.setBackgroundDrawable(colorDrawable);
        actionBar.setTitle("   报表");
        getActionBar().setSubtitle("    REPORT");


        // With RIGHT mode and TOUCHMODE_NONE, swiping does not open the menu. It opens only
        // through menu.toggle() from the action bar item with id 1.
        menu = new SlidingMenu(this);
        menu.setMode(SlidingMenu.RIGHT);
        // 设置触摸屏幕的模式
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);

        menu.setShadowWidthRes(R.dimen.shadow_width);
        menu.setShadowDrawable(R.drawable.shadow);

        // 设置滑动菜单视图的宽度
        menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        // 设置渐入渐出效果的值
        menu.setFadeDegree(0.35f);
        /**
         * SLIDING_WINDOW will include the Title/ActionBar in the content
         * section of the SlidingMenu, while SLIDING_CONTENT does not.
         */
        menu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
        //为侧滑菜单设置布局
        menu.setMenu(R.layout.slider_menu);

        MyFragmentPageAdapter myFragmentPageAdapter = new MyFragmentPageAdapter(getSupportFragmentManager());
        viewPager.setAdapter(myFragmentPageAdapter);
        // A limit of 5 exceeds the adapter's four pages, so once created, all four fragments stay
        // attached while the user switches between them.
        viewPager.setOffscreenPageLimit(5);


        monthGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An id not listed leaves type at its previous value.
                switch (checkedId){
                    case  R.id.current_month:
                        type = "0";
                        break;
                    case R.id.six_month:
                        type = "1";
                        break;
                    case R.id.twl_month:
                        type = "4";
                        break;
                    case R.id.three_month:
                        type = "5";
                        break;
                }
                // The custom-range code only shows the pickers and posts nothing yet. Every other
                // code posts at once, hides the pickers and restores the placeholder labels that
                // doSearch checks for.
                if(type.equals("4")){
                    timePicker.setVisibility(View.VISIBLE);
                }else{
                    postEvent(type);
                    timePicker.setVisibility(View.GONE);
                    startTimeBtn.setText("选择开始时间");
                    endTimeBtn.setText("选择截止时间");
                }
            }
        });

        // Tapping the custom option while it is already checked fires no change above, so its click
        // shows the date pickers again.
        findViewById(R.id.twl_month).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timePicker.setVisibility(View.VISIBLE);
            }
        });

        // pwTime is declared further down. Java allows this because fields are initialized before
        // onCreate runs.
        pwTime = new TimePopupWindow(this, TimePopupWindow.Type.YEAR_MONTH_DAY);
        // 时间选择后回调
        pwTime.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {

            @Override
            public void onTimeSelect(Date date) {
                // targetBtn records which button opened the picker. A picked date goes to that
                // button's label.
                targetBtn.setText(getTime(date));
            }
        });
        pwTime.setTime(new Date());


        startTimeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                targetBtn = startTimeBtn;
                // A fresh Date is passed on each open, so the picker starts at the current day,
                // not at the last chosen date.
                pwTime.showAtLocation(startTimeBtn, Gravity.BOTTOM,0, 0,new Date());
            }
        });

        endTimeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                targetBtn = endTimeBtn;
                // The popup is anchored to the start button for both buttons, so it appears in the
                // same place. Only targetBtn differs.
                pwTime.showAtLocation(startTimeBtn, Gravity.BOTTOM,0, 0,new Date());
            }
        });
        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The pager page is the checked button's index among the group's children, so
                // child order must match the adapter positions 0 to 3.
                int position = group.indexOfChild(group.findViewById(checkedId));
                viewPager.setCurrentItem(position);


            }
        });

    }

    TimePopupWindow pwTime;

    /**
     * time1 and time2 stay empty, so subscribers receive only the type code, which is also passed
     * as toDate. The block and plate name are empty and the plate and district ids are "0".
     */
    private void postEvent(String type){
        Calendar c = Calendar.getInstance();
        int m = c.get(Calendar.MONTH);
        String.format("2014-%d-02",m - 1);
        String.format("2014-%d-02",m);
        String time1 = "";
        String time2 = "";
        RefreshEvent refreshEvent = new RefreshEvent();
        refreshEvent.setBlockId("");
        refreshEvent.setPlateId("0");
        refreshEvent.setType(type);
        refreshEvent.setToDate(type);
        refreshEvent.setTime1(time1);
        refreshEvent.setTime2(time2);
        refreshEvent.setDistrictId("0");
        refreshEvent.setPlateName("");
        // A sticky post replaces the previous sticky RefreshEvent, so a fragment that registers
        // later gets only the latest one.
        EventBus.getDefault().postSticky(refreshEvent);
    }

    /**
     * The date buttons keep their placeholder labels until a date is picked. A label still
     * starting with that prefix means no date was chosen, and an error dialog is shown instead of
     * posting.
     */
    public void doSearch(View view) {
        String time1 = startTimeBtn.getText().toString();
        String time2 = endTimeBtn.getText().toString();

        if(time1.startsWith("选择")){
            DialogTool.createMessageDialog(this, "错误", "请选择正确的开始时间", "我知道了", null, DialogInterface.BUTTON_POSITIVE).show();
            return;
        }else if(time2.startsWith("选择")){
            DialogTool.createMessageDialog(this, "错误", "请选择正确的截止时间", "我知道了", null, DialogInterface.BUTTON_POSITIVE).show();
            return;
        }
        RefreshEvent refreshEvent = new RefreshEvent();
        refreshEvent.setType(type);
        refreshEvent.setToDate(type);
        refreshEvent.setTime1(time1);
        refreshEvent.setTime2(time2);
        EventBus.getDefault().postSticky(refreshEvent);
        // INVISIBLE keeps the picker row's space in the layout, unlike the GONE used by the month
        // listener.
        timePicker.setVisibility(View.INVISIBLE);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item id 1 added here is the id that onOptionsItemSelected matches to toggle the
        // sliding menu.
        MenuItem settings = menu.add(Menu.NONE, 1, 4, "菜单");
        settings.setIcon(R.drawable.setting_icon);
        MenuItemCompat.setShowAsAction(settings,MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        actionMenu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        }


        // Up on page 1 checks the group's first child, which through the type listener moves the
        // pager to page 0. It also re-shows the menu items and restores the title. On any other
        // page, Up finishes the screen.
        if (id == android.R.id.home) {
            int curPage = viewPager.getCurrentItem();
            if(curPage == 1){
                typeGroup.check(typeGroup.getChildAt(0).getId());
                showMenu();
                getActionBar().setTitle("   报表");
                getActionBar().setSubtitle("    REPORT");
            }else{
                finish();
            }
        }
        if (id == 1) {
            menu.toggle();
        }
        // Returns to MainActivity with CLEAR_TOP. This screen is not finished here, but it is
        // removed if it sits above MainActivity in the task.
        if(id == 3){
            Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Builds a new formatter per call and produces a four-digit year, two-digit month and
     * two-digit day joined by hyphens. This string becomes the date button label that doSearch
     * sends.
     */
    public static String getTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }


    /**
     * FragmentStatePagerAdapter may destroy pages and rebuild them from saved state, so getItem
     * can be called again for the same position.
     */
    class MyFragmentPageAdapter extends FragmentStatePagerAdapter {

        public MyFragmentPageAdapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public Fragment getItem(int position) {
            // Positions 0 to 3 each map to one fragment. null remains only for positions outside
            // getCount.
            Fragment fragment = null;
            switch (position){
                case 0:
                    fragment = ReportFragment.newInstance(null,null);
                    break;
                case 1:
                    fragment = ReportFragment2.newInstance(null,null);
                    break;
                case 2:
                    fragment = ReportFragment3.newInstance(null,null);
                    break;
                case 3:
                    fragment = ReportFragment4.newInstance(null,null);
                    break;
            }

            return fragment;
        }


    }
    private void hideMenu(){
        for(int i = 0; i <actionMenu.size();i++){
            actionMenu.getItem(i).setVisible(false);
            actionMenu.getItem(i).setEnabled(false);
        }
    }
    /**
     * Makes every action bar item visible and enabled again. It reads actionMenu, so it must run
     * after onCreateOptionsMenu.
     */
    private void showMenu(){
        for(int i = 0; i <actionMenu.size();i++){
            actionMenu.getItem(i).setVisible(true);
            actionMenu.getItem(i).setEnabled(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }
}
