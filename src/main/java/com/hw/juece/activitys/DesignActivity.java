/*
 * Shows design data for an area chosen earlier, with a period selector and a right-side sliding
 * menu. The area arrives as a SelectAreaFinishedEvent in the "selectArea" intent extra; onCreate
 * hands its names to a DesignFragment, then runs onEventMainThread on it, which stores the ids and
 * names and posts a sticky RefreshEvent carrying the period code and a one-year date range.
 * Changing the period radio button reposts with the new code. Once registered on EventBus, later
 * area selections do the same and a ResetPassEvent closes the screen. Action bar items toggle the
 * menu, go home or send a collect request built from the stored ids and names.
 */
package com.hw.juece.activitys;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RadioGroup;

import com.hw.juece.Constants;
import com.hw.juece.HuawuApplication;
import com.hw.juece.R;
import com.hw.juece.activitys.fragment.DesignFragment;
import com.hw.juece.event.RefreshEvent;
import com.hw.juece.event.ResetPassEvent;
import com.hw.juece.event.SelectAreaFinishedEvent;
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

import de.greenrobot.event.EventBus;

import java.util.Calendar;

import org.json.JSONObject;
import org.json.JSONTokener;

public class DesignActivity extends BaseActivity {
	@ViewInject(R.id.month_group)
	private RadioGroup monthGroup;
	/**
	 * Set once from the intent extra and reused by the period listener; onEventMainThread does not
	 * replace it.
	 */
	private SelectAreaFinishedEvent selectAreaEvent;

    SlidingMenu menu;

	private DesignFragment designFragment;
	/**
	 * Period code sent as both type and toDate in each RefreshEvent: "1" current month, "2" three
	 * months, "3" six months, "4" twelve months; it starts at "1".
	 */
	private String toDate = "1";

    /**
     * Copied from the latest SelectAreaFinishedEvent and read by addCollection, so they stay null
     * until the first onEventMainThread call in onCreate.
     */
    private String districtId;
    private String plateId;

    private String districtName, plateName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_design);
		ViewUtils.inject(this);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		ColorDrawable colorDrawable = new ColorDrawable(getResources()
				.getColor(R.color.design_title_bg));
		actionBar.setBackgroundDrawable(colorDrawable);

		actionBar.setTitle("设计");
		actionBar.setSubtitle("DESIGN");

        // Precondition: the extra must be present, since its getters are called right below with
        // no null check.
        selectAreaEvent = (SelectAreaFinishedEvent)getIntent().getSerializableExtra("selectArea");

        // The money name wins over the volume name: with volume "A" and money "B" the label is
        // "B", and if both are empty it stays "".
        String price = "";
        if (!TextUtils.isEmpty(selectAreaEvent.getVolumeName())) {
            price = selectAreaEvent.getVolumeName();
        }
        if (!TextUtils.isEmpty(selectAreaEvent.getMoneyName())) {
            price = selectAreaEvent.getMoneyName();
        }

		// The first argument joins district and plate names with no separator, e.g. "X" and "Y"
		// give "XY"; an empty plate name adds nothing.
		designFragment = DesignFragment.newInstance(
                selectAreaEvent.getDistrictName()+(TextUtils.isEmpty(selectAreaEvent.getPlateName()) ? "" : selectAreaEvent.getPlateName()),
				selectAreaEvent.getLoopName(),
				price);

		getSupportFragmentManager().beginTransaction()
				.add(R.id.fragment_container, designFragment).show(designFragment)
				.commit();

		monthGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.current_month:
							toDate = "1";
							break;

						case R.id.six_month:
							toDate = "3";
							break;

						case R.id.three_month:
							toDate = "2";
							break;

						case R.id.twl_month:
							toDate = "4";
							break;

						default:
							break;
						}
                        // Reposts the area from the intent with the new toDate, so subscribers get
                        // a RefreshEvent for the newly chosen period.
                        onEventMainThread(selectAreaEvent);
					}
				});

		// TOUCHMODE_NONE means the menu can't be swiped open; it opens only through toggle() from
		// the menu action item.
		menu = new SlidingMenu(this);
		menu.setMode(SlidingMenu.RIGHT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.shadow);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menu.setFadeDegree(0.35f);
		
		menu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
		menu.setMenu(R.layout.slider_menu);

        // Posts a first RefreshEvent for the initial area and period; as a sticky event it stays
        // available to subscribers that register after this point.
        onEventMainThread(selectAreaEvent);

        // From here on, SelectAreaFinishedEvent and ResetPassEvent posted elsewhere reach the two
        // onEventMainThread methods on the main thread until onDestroy unregisters.
        EventBus.getDefault().register(this);
	}

    /**
     * Any ResetPassEvent closes this screen.
     */
    public void onEventMainThread(ResetPassEvent event) {
        finish();
    }

    public void onEventMainThread(SelectAreaFinishedEvent event) {
        districtId = event.getDistrictId();
        plateId = event.getPlateId();

        districtName = event.getDistrictName();
        plateName = event.getPlateName();

		// time2 is today and time1 the same day a year earlier, both formatted by
		// DesignNewActivity.getTime; they are set on every event whatever toDate holds.
		Calendar c=Calendar.getInstance();
		// The range a "4" (twl_month) period is read over: the last twelve months up to today.
		String time2 = DesignNewActivity.getTime(c.getTime());
		c.add(Calendar.YEAR, -1);
		String time1 = DesignNewActivity.getTime(c.getTime());

        // Plate and district come from the incoming event, and the same period code goes into both
        // type and toDate.
        RefreshEvent refreshEvent = new RefreshEvent();
        refreshEvent.setPlateId(event.getPlateId());
        refreshEvent.setType(toDate);

		refreshEvent.setToDate(toDate);
		refreshEvent.setTime1(time1);
		refreshEvent.setTime2(time2);

        refreshEvent.setDistrictId(event.getDistrictId());
        refreshEvent.setPlateName(event.getPlateName());
        EventBus.getDefault().postSticky(refreshEvent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregistering here stops the bus from delivering events to a destroyed activity.
        EventBus.getDefault().unregister(this);

    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The fourth menu.add argument is the order, so items appear as share (1), home (2),
		// collect (3), menu (4); the item ids 1 to 4 are what onOptionsItemSelected tests.
		MenuItem menuItem = menu.add(0, 1, 4, "菜单");
		menuItem.setIcon(R.drawable.setting_icon);
		MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_ALWAYS);

		MenuItem collect = menu.add(0, 2, 3, "收藏");
		collect.setIcon(R.drawable.add_collection);
		MenuItemCompat.setShowAsAction(collect,
				MenuItem.SHOW_AS_ACTION_ALWAYS);

		MenuItem home = menu.add(0, 3, 2, "主页");
		home.setIcon(R.drawable.icon_home);
		MenuItemCompat.setShowAsAction(home, MenuItem.SHOW_AS_ACTION_ALWAYS);

		MenuItem addShare = menu.add(0, 4, 1, "分享");
		addShare.setIcon(R.drawable.share);
		MenuItemCompat.setShowAsAction(addShare,
				MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Item id 4 (share) has no branch here and goes straight to super.
		if (id == 1) {
            menu.toggle();
		}

		if (id == 3) {
			Intent intent = new Intent();
			intent.setClass(DesignActivity.this, MainActivity.class);
			// CLEAR_TOP returns to an existing MainActivity by closing the activities above it,
			// including this one when it sits above.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		if (id == 2) {
			addCollection();
		}

		if (id == R.id.action_settings) {
			return true;
		}

		if (id == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Collects the area under type "2", and ak is the MD5 of Constants.KEY plus that same "2".
	 * s_term carries the local user's id, so a local user must exist.
	 */
	private void addCollection() {
		showProgressOnly();
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		LogUtils.d("TYPE is : " + "2");
		params.addBodyParameter("ak",
				UtileTools.md5(Constants.KEY + "2"));
        params.addBodyParameter("mobile_mark", UtileTools.getSharedPreference(this,"register_id",""));
        // Uses the names from the last SelectAreaFinishedEvent; a missing plate name adds nothing.
        params.addBodyParameter("show_name", districtName + (TextUtils.isEmpty(plateName) ? "" : plateName));
		params.addBodyParameter("type", "2");
		params.addBodyParameter("s_term", ""
				+ HuawuApplication.getInstance().getLocalUser().getId());
        params.addBodyParameter("district_id", districtId);
        params.addBodyParameter("plate_id", plateId);

		httpUtils.send(HttpRequest.HttpMethod.POST, Constants.BASE_URL + "collect_add/",
				params, new RequestCallBack<Object>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						hideProgressDialog();
						Crouton.makeText(DesignActivity.this, msg, Style.ALERT)
								.show();
					}

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						try {
							// Hides the progress first so it is dismissed even when parsing
							// throws; a parse error only prints the stack trace and shows no
							// message.
							hideProgressDialog();
							LogUtils.d((String) responseInfo.result);
							JSONObject jsonObj = (JSONObject) new JSONTokener(
									(String) responseInfo.result).nextValue();
							String result = jsonObj.getString("result");
							String msg = jsonObj.getString("msg");
							if (result.equals(Constants.RESULT_SUCCESS)) {
								Crouton.makeText(DesignActivity.this, "收藏成功",
										Style.INFO).show();
							} else {
								Crouton.makeText(DesignActivity.this, msg,
										Style.ALERT).show();
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
	}
}
