/*
 * Runs a competitor screen with a two-page pager, a right-side sliding menu, a period radio group
 * with a custom date range, and a notification banner. Each period change is published as a sticky
 * RefreshEvent on the default EventBus, so subscribers that register later still get the latest
 * one. Each server call sends a POST form to a Constants.BASE_URL endpoint, with an "ak" field
 * that is the MD5 of Constants.KEY plus one request value. The JSON replies are checked for result
 * equal to Constants.RESULT_SUCCESS. Good data is either re-posted as a sticky event or written
 * into fields and views. Action-bar items switch pages and hide or restore themselves through
 * actionMenu.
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
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePopupWindow;
import com.hw.juece.Constants;
import com.hw.juece.HuawuApplication;
import com.hw.juece.R;
import com.hw.juece.activitys.fragment.Competitor3Fragment;
import com.hw.juece.activitys.fragment.Competitor4Fragment;
import com.hw.juece.event.HouseDealDetailEvent;
import com.hw.juece.event.HouseDealEvent;
import com.hw.juece.event.LoupanAddEvent;
import com.hw.juece.event.LoupanRemoveEvent;
import com.hw.juece.event.RefreshEvent;
import com.hw.juece.event.ResetPassEvent;
import com.hw.juece.gson.Customer;
import com.hw.juece.utils.DialogTool;
import com.hw.juece.utils.UtileTools;
import com.hw.juece.widget.MyViewPager;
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

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CompetitorActivity extends BaseActivity {
	@ViewInject(R.id.export_detail)
	private TextView exportDetail;
	@ViewInject(R.id.time_picker)
	private View timePicker;
	@ViewInject(R.id.indicator)
	private CirclePageIndicator indicator;
	@ViewInject(R.id.house_name)
	private TextView houseNameView;
	@ViewInject(R.id.viewPager)
	private MyViewPager viewPager;
	@ViewInject(R.id.collect_listView)
	private ListView collectListView;
	@ViewInject(R.id.start_time_btn)
	private Button startTimeBtn;
	@ViewInject(R.id.end_time_btn)
	private Button endTimeBtn;
	@ViewInject(R.id.month_group)
	private RadioGroup monthGroup;
	@ViewInject(R.id.search_btn)
	private Button searchBtn;
	@ViewInject(R.id.notify_text)
	private TextView notifyTextView;
	/**
	 * The date button that opened the shared time popup; onTimeSelect writes the formatted date
	 * into whichever button this holds.
	 */
	private Button targetBtn;
	/**
	 * Id of the row currently selected in the competitor list, set while that row is bound in
	 * getView and sent by the two house-deal requests and exportDetail.
	 */
	private String houseId;

	/**
	 * Period code: "0" before any radio choice, "1" to "4" for the four radio buttons; it is also
	 * sent as the "to_date" value.
	 */
	private String type;
	/**
	 * Custom range bounds as yyyy-MM-dd strings; both stay null until the home action item fills
	 * them with one month ago and today.
	 */
	private String time1;
	private String time2;
	private String houseName;

	private CompetitorAdapter competitorAdapter;
	/**
	 * Index of the highlighted list row; with no data rows it is also the index of the trailing
	 * add row.
	 */
	private int selectPosition = 0;
	/**
	 * Data rows for the list adapter, replaced as a whole by getCompetitorList; null means only
	 * the add row is shown.
	 */
	private JSONArray collectArray;
	SlidingMenu menu;
	/**
	 * Makes the first bound data row start the two house-deal requests exactly once.
	 */
	private boolean firstLoad = true;
	/**
	 * Kept from onCreateOptionsMenu so hideMenu and showMenu can reach the items later; it is null
	 * until the menu is created.
	 */
	Menu actionMenu;

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, so the notification count is refetched each time.
		updatePushNum();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_competitor);
		ViewUtils.inject(this);
		// The banner stays hidden until updatePushNum finds at least one notification.
		notifyTextView.setAlpha(0.2f);
		notifyTextView.setVisibility(View.INVISIBLE);
		notifyTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(CompetitorActivity.this,
						NotificationActivity.class);
				startActivity(intent);
				// Hides the banner once it is tapped; the next onResume shows it again if the
				// server still reports notifications.
				notifyTextView.setVisibility(View.INVISIBLE);
			}
		});
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.competitor_title_bg));
		actionBar.setBackgroundDrawable(colorDrawable);
		actionBar.setTitle("   竞品");
		actionBar.setSubtitle("    COMPETITOR");

		menu = new SlidingMenu(this);
		menu.setMode(SlidingMenu.RIGHT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.shadow);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menu.setFadeDegree(0.35f);
		menu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
		menu.setMenu(R.layout.slider_menu);

		MyFragmentPageAdapter pageAdapter = new MyFragmentPageAdapter(
				getSupportFragmentManager());

		viewPager.setAdapter(pageAdapter);
		// With only two pages, a limit of 2 keeps both fragments alive while the user switches
		// between them.
		viewPager.setOffscreenPageLimit(2);
		// Initial code "0" matches no radio button, so the first postEvent at the end of onCreate
		// goes out with it.
		type = "0";
		monthGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// An id outside the four cases, such as the -1 sent by clearCheck, leaves type
				// unchanged and falls through to the branch below.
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
				// Code "4" only reveals the date picker; nothing is posted until doSearch accepts
				// both dates.
				if (type.equals("4")) {
					timePicker.setVisibility(View.VISIBLE);
				} else {
					postEvent(type);
					timePicker.setVisibility(View.GONE);
					// Putting back the placeholder labels lets doSearch's prefix check reject a
					// custom range that was not re-picked.
					startTimeBtn.setText("选择开始时间");
					endTimeBtn.setText("选择截止时间");
				}
			}
		});

		// One popup serves both date buttons; targetBtn records which button opened it, so the
		// callback writes the picked date to that button.
		pwTime = new TimePopupWindow(this, TimePopupWindow.Type.YEAR_MONTH_DAY);
		pwTime.setTime(new Date());
		// 时间选择后回调
		pwTime.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {

			@Override
			public void onTimeSelect(Date date) {
				targetBtn.setText(getTime(date));
			}
		});
		startTimeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				targetBtn = startTimeBtn;
				pwTime.showAtLocation(startTimeBtn, Gravity.BOTTOM, 0, 0,
						new Date());
			}
		});
		endTimeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				targetBtn = endTimeBtn;
				// Both buttons anchor the popup at the bottom of the start button; only targetBtn
				// differs between them.
				pwTime.showAtLocation(startTimeBtn, Gravity.BOTTOM, 0, 0,
						new Date());
			}
		});
		// Sticky registration also hands this activity any ResetPassEvent already posted;
		// onDestroy must unregister to end delivery.
		EventBus.getDefault().registerSticky(this);
		postEvent(type);
	}

	/**
	 * Publishes the given code in both type and toDate, together with the current time1 and time2
	 * and fixed "0" or empty area filters. It replaces the previous sticky RefreshEvent.
	 */
	private void postEvent(String type) {
		Calendar.getInstance().get(Calendar.MONTH);
		RefreshEvent event = new RefreshEvent();
		event.setBlockId("");
		event.setPlateId("0");
		event.setType(type);
		event.setToDate(type);
		event.setTime1(time1);
		event.setTime2(time2);
		event.setDistrictId("0");
		event.setPlateName("");
		EventBus.getDefault().postSticky(event);

	}

	TimePopupWindow pwTime;

	/**
	 * Formats as a four-digit year, two-digit month and two-digit day joined by hyphens, using a
	 * new formatter on each call.
	 */
	public static String getTime(Date date) {// 可根据需要自行截取数据显示
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		return format.format(date);
	}

	/**
	 * Takes a View so it can serve as a click handler; it reads the picked dates from the button
	 * labels, not from the time1 and time2 fields.
	 */
	public void doSearch(View view) {
		String time1 = startTimeBtn.getText().toString();
		String time2 = endTimeBtn.getText().toString();
		// An unpicked button still shows its placeholder, which starts with this prefix, so the
		// check means the date was never chosen.
		if (time1.startsWith("选择")) {
			DialogTool.createMessageDialog(CompetitorActivity.this, "错误",
					"请选择正确的开始时间", "我知道了", null, -1).show();
			return;
		}

		else if (time2.startsWith("选择")) {
			DialogTool.createMessageDialog(CompetitorActivity.this, "错误",
					"请选择正确的截止时间", "我知道了", null, -1).show();
			return;
		}
		// Unlike postEvent, this event carries no area or plate fields, only the code and the two
		// chosen dates.
		RefreshEvent event = new RefreshEvent();
		event.setType(this.type);
		event.setToDate(this.type);
		event.setTime1(time1);
		event.setTime2(time2);
		EventBus.getDefault().postSticky(event);
		// INVISIBLE keeps the picker's space in the layout, whereas the radio listener uses GONE.
		timePicker.setVisibility(View.INVISIBLE);
	}

	/**
	 * A password reset ends this screen.
	 */
	public void onEventMainThread(ResetPassEvent event) {
		finish();
	}
	public void onEventMainThread(LoupanAddEvent event) {

	}

	public void onEventMainThread(LoupanRemoveEvent event) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * The "to_date" parameter carries whatever string the caller passes, currently the period
	 * code, and the same string signs the request in "ak".
	 */
	private void getHouseDeal(String time) {// 获取楼盘成交数据
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("ak",
				UtileTools.md5(Constants.KEY + time));
		params.addBodyParameter("to_date", time);
		params.addBodyParameter("house_id", houseId);
		httpUtils.send(HttpRequest.HttpMethod.POST, Constants.BASE_URL + "get_house_deal/",
				params, new RequestCallBack<Object>() {

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {

						JSONTokener jsonTokener = new JSONTokener(
								(String) responseInfo.result);
						try {
							JSONObject jsonObject = (JSONObject) jsonTokener
									.nextValue();
							String result = jsonObject.getString("result");
							String msg = jsonObject.getString("msg");
							LogUtils.d((String) responseInfo.result);
							// On success the "data" object is re-posted as a sticky
							// HouseDealEvent. Other results log the server message, and JSON
							// errors are printed.
							if (result.equals(Constants.RESULT_SUCCESS)) {
								HouseDealEvent event = new HouseDealEvent();
								event.setData(jsonObject.getJSONObject("data"));
								EventBus.getDefault().postSticky(event);
							} else {

								LogUtils.d(msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.d(msg);
					}

				});
	}

	private void getHouseDealDetail(String time) {// 获取楼盘成交明细
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("ak",
				UtileTools.md5(Constants.KEY + time));
		params.addBodyParameter("to_date", time);
		params.addBodyParameter("house_id", houseId);
		httpUtils.send(HttpRequest.HttpMethod.POST,
				Constants.BASE_URL + "house_deal_detail/", params,
				new RequestCallBack<Object>() {

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {

						JSONTokener jsonTokener = new JSONTokener(
								(String) responseInfo.result);
						try {
							JSONObject jsonObject = (JSONObject) jsonTokener
									.nextValue();
							String result = jsonObject.getString("result");
							String msg = jsonObject.getString("msg");
							LogUtils.d((String) responseInfo.result);
							// Unlike getHouseDeal, "data" is read here as an array and carried in
							// a sticky HouseDealDetailEvent.
							if (result.equals(Constants.RESULT_SUCCESS)) {

								HouseDealDetailEvent event = new HouseDealDetailEvent();
								event.setDataArray(jsonObject
										.getJSONArray("data"));
								EventBus.getDefault().postSticky(event);

							} else {

								LogUtils.d(msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.d(msg);
					}

				});
	}

	/**
	 * Sends the user's id as registration_id and the custom range bounds, which may still be null.
	 */
	private void getCompetitorList(String time) {// 获取竞品楼盘
		HttpUtils httpUtils = new HttpUtils();
		Customer currentUser = HuawuApplication.getInstance().getLocalUser();
		RequestParams params = new RequestParams();
		params.addBodyParameter("ak",
				UtileTools.md5(Constants.KEY + time));
		params.addBodyParameter("to_date", time);
		params.addBodyParameter("registration_id", currentUser.getId() + "");
		params.addBodyParameter("time1", time1);
		params.addBodyParameter("time2", time2);
		httpUtils.send(HttpRequest.HttpMethod.POST, Constants.BASE_URL
				+ "competing_house_list/", params, new RequestCallBack<Object>() {

			@Override
			public void onSuccess(ResponseInfo<Object> responseInfo) {
				LogUtils.d((String) responseInfo.result);
				JSONTokener jsonTokener = new JSONTokener(
						(String) responseInfo.result);

				try {
					JSONObject jsonObject = (JSONObject) jsonTokener
							.nextValue();
					String result = jsonObject.getString("result");
					String msg = jsonObject.getString("msg");

					if (result.equals(Constants.RESULT_SUCCESS)) {

						// Replaces the whole array and then redraws the list through the adapter,
						// so the trailing add row follows the new data.
						collectArray = jsonObject.getJSONArray("data");

						competitorAdapter.notifyDataSetChanged();
					} else {

						LogUtils.d(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.d(msg);
			}

		});

	}

	/**
	 * Lists collectArray rows followed by one extra add row, highlighting the row at
	 * selectPosition.
	 */
	class CompetitorAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater;
		private Context mContext;

		@Override
		public int getCount() {
			// Always at least one row: for example 3 data rows give a count of 4, with the add row
			// at position 3; a null or empty array gives just the add row.
			if (collectArray == null || collectArray.length() == 0) {
				return 1;
			}
			return collectArray.length() + 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		CompetitorAdapter(Context context) {
			mContext = context;
			mLayoutInflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(
						R.layout.competitor_list_item, null);
			}

			// True for the trailing add row, and for position 0 when the array is empty or null,
			// because the length then equals the position.
			if (collectArray == null || collectArray.length() == position) {
				// Recycled views may come from a data row, so the number, price and unit views are
				// hidden explicitly.
				convertView.findViewById(R.id.num).setVisibility(View.INVISIBLE);
				convertView.findViewById(R.id.price).setVisibility(
						View.INVISIBLE);
				convertView.findViewById(R.id.danwei)
						.setVisibility(View.INVISIBLE);
				((TextView) convertView.findViewById(R.id.name))
						.setText("添加竞品");
				((TextView) convertView.findViewById(R.id.name))
				        .setTextColor(getResources().getColor(R.color.infoText));
				((TextView) convertView.findViewById(R.id.name))	
						.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_plus_red, 0, 0,
								0);
				return convertView;

			} else {
				try {
					JSONObject jsonObject = collectArray.getJSONObject(position);
					// A "zf" value of exactly 1 picks the up background; any other value picks
					// down.
					if (jsonObject.getInt("zf") == 1) {
						((TextView) convertView.findViewById(R.id.price)).setBackground(getResources().getDrawable(R.drawable.price_up));
					} else {
						((TextView) convertView.findViewById(R.id.price)).setBackground(getResources().getDrawable(R.drawable.price_down));
					}
					// These resets undo what the add-row branch changes on a recycled view.
					convertView.findViewById(R.id.num).setVisibility(View.VISIBLE);
					convertView.findViewById(R.id.price).setVisibility(View.VISIBLE);
					convertView.findViewById(R.id.danwei).setVisibility(View.VISIBLE);
					((TextView) convertView.findViewById(R.id.name)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					((TextView) convertView.findViewById(R.id.name)).setTextColor(getResources().getColor(R.color.black));
					((TextView) convertView.findViewById(R.id.name)).setText(jsonObject.getString("house_name"));
					((TextView) convertView.findViewById(R.id.num)).setText(jsonObject.getString("house_count"));
					((TextView) convertView.findViewById(R.id.price)).setText("¥" + jsonObject.getString("bl"));
					// Binding the selected row is also what stores houseId and houseName, so the
					// screen's selection depends on that row being drawn.
					if (position == selectPosition) {
						ColorDrawable colorDrawable = new ColorDrawable(
								getResources().getColor(R.color.competitor_list_selected));
						convertView.setBackground(colorDrawable);
						oldView = convertView;
						houseId = jsonObject.getString("house_id");
						houseName = jsonObject.getString("house_name");
					} else {
						convertView.setBackgroundResource(0);
					}
					// The requests read houseId, which the branch above has just set if this first
					// bound row is the selected one.
					if (firstLoad) {
						getHouseDealDetail(type);
						getHouseDeal(type);
						firstLoad = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return convertView;
			}

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The item ids 1 to 3 are matched in onOptionsItemSelected, and the third argument sets
		// display order, so id 2 comes first and id 1 last.
		MenuItemCompat.setShowAsAction(
				menu.add(0, 1, 4, "菜单").setIcon(R.drawable.setting_icon),
				MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		MenuItemCompat.setShowAsAction(
				menu.add(0, 2, 1, "添加").setIcon(R.drawable.icon_add_plus),
				MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		MenuItemCompat.setShowAsAction(
				menu.add(0, 3, 3, "主页").setIcon(R.drawable.icon_add_compare),
				MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		this.actionMenu = menu;  //因为可能会控制是否显示
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		if (id == R.id.action_settings) {
			return true;
		}
		if (id == 1) {
			menu.toggle();
		}
		if (id == 2) {
			// The limit of 6 is checked against the app-wide count only; no server call is made
			// here.
			if (HuawuApplication.currentCollectionNum < 6) {
				Intent intent = new Intent();
				intent.setClass(CompetitorActivity.this, AddloupanActivity.class);
				startActivity(intent);
			} else {
				DialogTool.createMessageDialog(this, "提示", "您已关注了6个楼盘,暂时无法添加新楼盘喽", "确定", null, -1).show();
			}
		}
		if (id == 3) {
			// Moves to the second page and sets a one-month range ending today; Calendar clamps
			// the day, so from the 31st the start falls on the last day of a shorter previous
			// month.
			viewPager.setCurrentItem(1);
			Date date = new Date();
			Calendar ca = Calendar.getInstance();
			ca.setTime(date);

			ca.add(Calendar.MONTH, -1);
			Date dateNew = ca.getTime();
			time1 = getTime(dateNew);
			time2 = getTime(date);
			// Clearing first makes the following setChecked fire the listener even if the
			// current-month button was already checked, so type becomes "1" before the final post.
			monthGroup.clearCheck();
			((RadioButton)monthGroup.findViewById(R.id.current_month)).setChecked(true);
			LogUtils.d("-------" + time1 + "------" + time2);
			postEvent(type);
			// The action items stay hidden on the second page until the up button returns to page
			// 0 and calls showMenu.
			hideMenu();
		}
		if (id == android.R.id.home) {
			int currentItem = viewPager.getCurrentItem();
			// The up button first steps back from page 1 to page 0; only from page 0 does it close
			// the screen.
			if (currentItem  == 1) {
				viewPager.setCurrentItem(0);
				showMenu();
			} else {
				finish();
			}
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Signs with the registration id rather than the user id and also sends the stored
	 * "register_id" preference. Server success opens the add screen directly.
	 */
	private void canUseCheck() {// 检查是否可以添加竞品
		HttpUtils httpUtils = new HttpUtils();
		Customer currentUser = HuawuApplication.getInstance().getLocalUser();
		RequestParams params = new RequestParams();
		params.addBodyParameter("ak",
				UtileTools.md5(Constants.KEY + currentUser.getRegistrationId()));
		params.addBodyParameter("registration_id", currentUser.getRegistrationId());
		params.addBodyParameter("mobile_mark",
				UtileTools.getSharedPreference(this, "register_id", ""));
		params.addBodyParameter("canuse_type", "1");
		httpUtils.send(HttpRequest.HttpMethod.POST, Constants.BASE_URL
				+ "registration_canuse/", params, new RequestCallBack<Object>() {

			@Override
			public void onSuccess(ResponseInfo<Object> responseInfo) {
				LogUtils.d((String) responseInfo.result);
				JSONTokener jsonTokener = new JSONTokener(
						(String) responseInfo.result);
				try {
					JSONObject jsonObject = (JSONObject) jsonTokener
							.nextValue();
					String result = jsonObject.getString("result");
					String msg = jsonObject.getString("msg");

					if (result.equals(Constants.RESULT_SUCCESS)) {
						LogUtils.d(msg);
						Intent intent = new Intent();
						intent.setClass(CompetitorActivity.this,
								AddloupanActivity.class);
						startActivity(intent);
					} else {
						// When the server refuses, the local count still allows adding below 6; at
						// 6 or more a confirm dialog offers the PayActivity screen.
						if (HuawuApplication.currentCollectionNum < 6) {
							Intent intent = new Intent();
							intent.setClass(CompetitorActivity.this, AddloupanActivity.class);
							startActivity(intent);
						} else {
							DialogTool.createConfirmDialog(CompetitorActivity.this, "提示", "亲,您关注的竞品明显比6个多啊,赶紧升级到专业版吧,竞品添加无上限呢", "购买", "取消", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent();
									intent.setClass(CompetitorActivity.this, PayActivity.class);
									startActivity(intent);
								}
							}, null, -1).show();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Crouton.makeText(CompetitorActivity.this, msg, Style.ALERT)
						.show();
				LogUtils.d(msg);
			}
		});
	}

	/**
	 * Builds page 0 with Competitor3Fragment and page 1 with Competitor4Fragment; the default
	 * branch cannot be reached while the count stays 2.
	 */
	class MyFragmentPageAdapter extends FragmentStatePagerAdapter {

		public MyFragmentPageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch (position) {
			case 0:
				fragment = Competitor3Fragment.newInstance(null, null);
				break;
			case 1:
				fragment = Competitor4Fragment.newInstance(null, null);
				break;
			default:
				break;
			}
			return fragment;
		}

	}

	/**
	 * Holds the last view bound as the selected list row.
	 */
	View oldView = null;

	/**
	 * Hides and disables every action item; this needs actionMenu, so it can only run after
	 * onCreateOptionsMenu.
	 */
	private void hideMenu() {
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
	/**
	 * Passes the selected house id and the period code as extras.
	 */
	public void exportDetail(View v) {
		Intent intent = new Intent();
		intent.putExtra("house_id", houseId);
		intent.putExtra("type", type);
		startActivity(intent);
	}

	/**
	 * Asks the "note_show" endpoint with is_show "0" for this user's notifications. The length of
	 * the returned array becomes the banner text, for example 3 entries show as 3 followed by the
	 * suffix.
	 */
	private void updatePushNum() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("ak", UtileTools.md5(Constants.KEY
				+ HuawuApplication.getInstance().getLocalUser().getId()));
		params.addBodyParameter("user_id", HuawuApplication.getInstance()
				.getLocalUser().getId()
				+ "");
		params.addBodyParameter("is_show", "0");
		httpUtils.send(HttpRequest.HttpMethod.POST, Constants.BASE_URL + "note_show/",
				params, new RequestCallBack<Object>() {

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						LogUtils.d((String) responseInfo.result);

						JSONTokener jsonTokener = new JSONTokener(
								(String) responseInfo.result);
						try {
							JSONObject jsonObject = (JSONObject) jsonTokener
									.nextValue();
							String result = jsonObject.getString("result");
							String msg = jsonObject.getString("msg");
							LogUtils.d(msg);

							if (result.equals(Constants.RESULT_SUCCESS)) {
								JSONArray tem = jsonObject.getJSONArray("data");
								if (tem.length() > 0) {
									notifyTextView.setVisibility(View.VISIBLE);
									notifyTextView.setText(tem.length() + "条动态通知");
								} else {
									// An empty array hides the banner; a failed request leaves it
									// as it was.
									notifyTextView.setVisibility(View.INVISIBLE);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});
	}
}
