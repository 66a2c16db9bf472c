/*
 * Shows a ranking screen with two pager pages, a list and a detail view, plus a right sliding menu
 * and a time-window radio group. A window choice, or a custom date range confirmed with doSearch,
 * is broadcast as a sticky RefreshEvent over EventBus, so subscribers that register later still
 * get the latest filter. A RankDetailEvent switches to the detail page, replaces the action bar
 * with a custom title and back button, and hides the options menu. The back button, or home on the
 * detail page, reverses this. The shared state is type, which holds the time window; targetBtn,
 * which holds the date button the popup writes to; and actionMenu.
 */
package com.hw.juece.activitys;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePopupWindow;
import com.hw.juece.R;
import com.hw.juece.activitys.fragment.RankDetailFragment;
import com.hw.juece.activitys.fragment.RankFragment;
import com.hw.juece.event.RankDetailEvent;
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

public class RankActivity extends BaseActivity {
	@ViewInject(R.id.month_group)
	private RadioGroup monthGroup;
	@ViewInject(R.id.start_time_btn)
	private Button startTimeBtn;
	@ViewInject(R.id.end_time_btn)
	private Button endTimeBtn;
	@ViewInject(R.id.search_btn)
	private Button searchBtn;
	/**
	 * Made visible when the fourth window is chosen; hidden when another window is chosen or after
	 * a successful search.
	 */
	@ViewInject(R.id.time_picker)
	private View timePicker;
	@ViewInject(R.id.viewPager)
	private MyViewPager viewPager;

	private RankFragment rankFragment;
	SlidingMenu menu;
	
	/**
	 * Time-window code copied into every RefreshEvent: radio ids map to "1" through "4", and "4"
	 * means a custom range. Starts at "2" with no event posted until the group changes.
	 */
	private String type = "2";

	/**
	 * The date buttons keep placeholder text starting with "选择" until a date is picked, so that
	 * prefix marks a missing date and triggers an error dialog. The two dates are not compared
	 * with each other. Unlike postEvent, this event leaves the block, plate and district fields
	 * unset.
	 */
	public void doSearch(View v) {
		String time1 = startTimeBtn.getText().toString();
		String time2 = endTimeBtn.getText().toString();
		if (time1.startsWith("选择")) {
			DialogTool.createMessageDialog(this, "错误", "请选择正确的开始时间", "我知道了", null, -1).show();
		} else if (time2.startsWith("选择")) {
			DialogTool.createMessageDialog(this, "错误", "请选择正确的截止时间", "我知道了", null, -1).show();
		} else {
			RefreshEvent refreshEvent = new RefreshEvent();
			refreshEvent.setType(type);
			refreshEvent.setToDate(type);
			refreshEvent.setTime1(time1);
			refreshEvent.setTime2(time2);
			EventBus.getDefault().postSticky(refreshEvent);
			timePicker.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rank);
		ViewUtils.inject(this);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.ranking_title_bg));
		actionBar.setBackgroundDrawable(colorDrawable);
		actionBar.setTitle("   排行");
		getActionBar().setSubtitle("    RANKING");

		menu = new SlidingMenu(this);
		menu.setMode(SlidingMenu.RIGHT);
		// With touch mode NONE the menu cannot be swiped open; it opens only through menu.toggle
		// from options item 1.
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.shadow);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menu.setFadeDegree(0.35f);
		menu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
		menu.setMenu(R.layout.slider_menu);

		MyFragmentPageAdapter adapter = new MyFragmentPageAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);
		// A limit of 5 exceeds the two pages, so both fragments stay alive while switching between
		// list and detail.
		viewPager.setOffscreenPageLimit(5);

		monthGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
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
				// Only "4" waits for doSearch. Other choices post at once and reset both buttons
				// to placeholder text, so a later custom search needs freshly picked dates.
				if (type.equals("4")) {
					timePicker.setVisibility(View.VISIBLE);
				} else {
					postEvent(type);
					timePicker.setVisibility(View.GONE);
					startTimeBtn.setText("选择开始时间");
					endTimeBtn.setText("选择截止时间");
				}

			}
		});

		// One popup serves both date buttons; targetBtn decides which button receives the picked
		// date.
		pwTime = new TimePopupWindow(this, TimePopupWindow.Type.YEAR_MONTH_DAY);
		pwTime.setTime(new Date());
		pwTime.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {

			@Override
			public void onTimeSelect(Date date) {
				// targetBtn is set by whichever date button opened the popup, so the chosen date goes
				// to that button.
				targetBtn.setText(getTime(date));
			}
		});
		startTimeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				targetBtn = startTimeBtn;
				pwTime.showAtLocation(startTimeBtn, Gravity.BOTTOM, 0, 0, new Date());
			}
		});
		endTimeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				targetBtn = endTimeBtn;
				pwTime.showAtLocation(startTimeBtn, Gravity.BOTTOM, 0, 0, new Date());
			}
		});
		
		// Registration is required for onEventMainThread to receive RankDetailEvent; onDestroy
		// unregisters.
		EventBus.getDefault().register(this);
	}

	/**
	 * Besides the date window, this resets the location filter: blockId and plateName to "" and
	 * plateId and districtId to "0". The chosen window travels only in type and toDate.
	 */
	private void postEvent(String type) {
		Calendar c = Calendar.getInstance();
		// A one-month window of the current year and month: the 2nd of last month to the 2nd of
		// this month, in March "yyyy-02-02" to "yyyy-03-02".
		c.set(Calendar.DAY_OF_MONTH, 2);
		String time2 = getTime(c.getTime());
		c.add(Calendar.MONTH, -1);
		String time1 = getTime(c.getTime());
		RefreshEvent refreshEvent = new RefreshEvent();
		refreshEvent.setBlockId("");
		refreshEvent.setPlateId("0");
		refreshEvent.setType(type);
		refreshEvent.setToDate(type);
		refreshEvent.setTime1(time1);
		refreshEvent.setTime2(time2);
		refreshEvent.setDistrictId("0");
		refreshEvent.setPlateName("");
		EventBus.getDefault().postSticky(refreshEvent);
	}

	/**
	 * Assigned in onCreateOptionsMenu; hideMenu and showMenu iterate it, so they need that
	 * callback to have run.
	 */
	Menu actionMenu;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 1 is the case in onOptionsItemSelected that toggles the sliding menu.
		MenuItem addItem = menu.add(0, 1, 4, "菜单");
		MenuItemCompat.setShowAsAction(addItem.setIcon(R.drawable.setting_icon), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		actionMenu = menu;
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		// respond to menu item selection
		case android.R.id.home:
			// On the detail page (item 1), home returns to the list, restores the menu items and
			// the standard title; on the list page it finishes the activity. The home id then
			// matches no case in the second switch and reaches super.
			int currentItem = viewPager.getCurrentItem();
			if (currentItem == 1) {
				viewPager.setCurrentItem(0);
				showMenu();
				getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME
						| ActionBar.DISPLAY_SHOW_TITLE);
				getActionBar().setTitle("排行");
				getActionBar().setSubtitle("RANKING");
			}else 
				finish();
			break;
		}
		switch (item.getItemId()) {
		case com.hw.juece.R.id.action_settings:
			return true;
		case 1:
			menu.toggle();
			break;
		case 3:
			Intent intent = new Intent();
			intent.setClass(RankActivity.this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	public static String getTime(Date date) {
		// The pattern gives a zero-padded month and day, so the 2nd of March ends in "-03-02".
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		return format.format(date);
	}

	TimePopupWindow pwTime;
	private Button targetBtn;

	class MyFragmentPageAdapter extends FragmentStatePagerAdapter {

		public MyFragmentPageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Position 0 is the list and 1 the detail; getCount returns 2, so no other position is
			// requested.
			switch (position) {
			case 0:
				return RankFragment.newInstance(null, null);
			case 1:
				return RankDetailFragment.newInstance(null, null);

			}
			return null;

		}

		@Override
		public int getCount() {
			return 2;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * EventBus calls this on the main thread. Each event inflates a fresh custom action bar view
	 * with the event's title and a back button that returns to page 0 and restores the standard
	 * title. The options menu is hidden first so the sliding-menu toggle is unavailable on the
	 * detail page.
	 */
	public void onEventMainThread(RankDetailEvent event) {
		getActionBar().setTitle(event.getTitle());
		getActionBar().setSubtitle(null);
		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		View actionbarLayout = LayoutInflater.from(this).inflate(R.layout.action_layout, null);
		((TextView)actionbarLayout.findViewById(R.id.action_bar_title)).setText(event.getTitle());
		((TextView)actionbarLayout.findViewById(R.id.action_bar_title)).setTextColor(getResources().getColor(R.color.white));
		getActionBar().setCustomView(actionbarLayout);
		actionbarLayout.findViewById(R.id.left_imbt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(0);
				showMenu();
				getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
				getActionBar().setDisplayHomeAsUpEnabled(true);
				getActionBar().setTitle("   排行");
				getActionBar().setSubtitle("    RANKING");
			}
		});
		hideMenu();
		viewPager.setCurrentItem(1);
	}

	private void hideMenu() {
		// Items are disabled as well as hidden, so they cannot be triggered while on the detail
		// page.
		for (int i = 0; i < actionMenu.size(); i++) {
			actionMenu.getItem(i).setVisible(false);
			actionMenu.getItem(i).setEnabled(false);
		}
	}

	private void showMenu() {
		for (int i = 0; i < actionMenu.size(); i++) {

			actionMenu.getItem(i).setVisible(true);
			actionMenu.getItem(i).setEnabled(true);
		}
	}
}
