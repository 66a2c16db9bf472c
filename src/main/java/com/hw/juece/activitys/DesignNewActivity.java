/*
 * Shows the design screen for an area chosen earlier and tells other components which data to
 * load. It reads a SelectAreaFinishedEvent from the launching Intent, builds a DesignNewFragment
 * titled from its names, and publishes the area's ids on the default EventBus as a sticky
 * RefreshEvent. A radio group picks the period code in toDate. The fourth choice reveals two date
 * buttons, filled through one shared TimePopupWindow, and doSearch then posts a RefreshEvent
 * carrying those dates. Any other choice re-posts at once with empty dates, while a right
 * SlidingMenu, action items and finishing on logout or password reset complete the screen.
 */
package com.hw.juece.activitys;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.bigkoo.pickerview.TimePopupWindow;
import com.hw.juece.Constants;
import com.hw.juece.HuawuApplication;
import com.hw.juece.R;
import com.hw.juece.activitys.fragment.DesignNewFragment;
import com.hw.juece.event.LogoutEvent;
import com.hw.juece.event.RefreshEvent;
import com.hw.juece.event.ResetPassEvent;
import com.hw.juece.event.SelectAreaFinishedEvent;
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

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;
import org.json.JSONTokener;

public class DesignNewActivity  extends BaseActivity {

	private DesignNewFragment designFragment;
	/**
	 * Right-side panel, opened and closed only from the first action item because touch on the
	 * content is turned off.
	 */
	SlidingMenu menu;
	
    @ViewInject(R.id.start_time_btn)
    private Button startTimeBtn;
    @ViewInject(R.id.end_time_btn)
    private Button endTimeBtn;
    @ViewInject(R.id.time_picker)
    private View timePicker;
    @ViewInject(R.id.month_group)
    private RadioGroup monthGroup;
    @ViewInject(R.id.search_btn)
    private Button searchBtn;
    /**
     * One popup serves both date buttons; targetBtn records which button the chosen date goes to.
     */
    TimePopupWindow pwTime;
    private Button targetBtn;
    /**
     * Ids and names copied from the most recent area event, whether it came from the Intent or the
     * bus; doSearch and addCollection send these.
     */
    private String districtId;
    private String districtName;
    private String plateId;
    private String plateName;  
    /**
     * The event from the launching Intent; bus events update the ids above but never replace this
     * field, so doSearch still takes money, volume-rate and loop ids from here.
     */
    private SelectAreaFinishedEvent selectAreaEvent;
    /**
     * Period code sent as both type and toDate: "1" current month, "2" three, "3" six, "4" a
     * custom range from the date buttons.
     */
    private String toDate = "1";
    private String type = "2";
 	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_design_new);
		ViewUtils.inject(this);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.design_title_bg));
		actionBar.setBackgroundDrawable(colorDrawable);
		actionBar.setTitle("   设计");
		actionBar.setSubtitle("    DESIGN");
		
		// The lines below dereference this, so the launcher must put a SelectAreaFinishedEvent
		// under "selectArea".
		selectAreaEvent = (SelectAreaFinishedEvent)getIntent().getSerializableExtra("selectArea");
		
		// When both names are set, the money name wins: volume "A" and money "B" give "B"; with
		// neither set the fragment gets "".
		String contentName = "";
	    if(!TextUtils.isEmpty(selectAreaEvent.getVolumeName())){
    		contentName = selectAreaEvent.getVolumeName();
    	}
    	if(!TextUtils.isEmpty(selectAreaEvent.getMoneyName())){
    		contentName = selectAreaEvent.getMoneyName();
    	}
		// Title is the district and plate names joined with no separator.
		designFragment = DesignNewFragment.newInstance(selectAreaEvent.getDistrictName() + selectAreaEvent.getPlateName()
				,selectAreaEvent.getLoopName()
				,contentName);
		getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, designFragment).show(designFragment).commit();
		
		 monthGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

	            @Override
	            public void onCheckedChanged(RadioGroup group, int checkedId) {
	                switch (checkedId) {
	                    case R.id.current_month:
	                        toDate = "1";
	                        break;
	                    case R.id.three_month:
	                    	toDate = "2";
	                        break;
	                    case R.id.six_month:
	                    	toDate = "3";
	                        break;
	                    case R.id.twl_month:
	                    	toDate = "4";
	                        break;
	                    default:
	                        break;
	                }
	                // The custom range only shows the picker and waits for doSearch; other periods
	                // post a refresh now and reset the buttons to their prompt text, which
	                // doSearch treats as "no date chosen".
	                if(toDate.equals("4")){
	                	timePicker.setVisibility(View.VISIBLE);
	                }else{
	                	// Re-posts from the Intent's event, so ids from any later bus event are
	                	// replaced by the original ones.
	                	onEventMainThread(selectAreaEvent);
		                timePicker.setVisibility(View.GONE);
		                startTimeBtn.setText("选择开始时间");
						endTimeBtn.setText("选择截止时间");
	                }
	                
	            }
	        });
	        // Picks year, month and day, starting at the current date.
	        pwTime = new TimePopupWindow(this, TimePopupWindow.Type.YEAR_MONTH_DAY);
	        pwTime.setTime(new Date());
	        // targetBtn must be set by one of the two button listeners before the popup opens; a
	        // selection made without that would dereference null.
	        pwTime.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {

	            @Override
	            public void onTimeSelect(Date date) {
	                // Written as yyyy-MM-dd, the text doSearch later sends as time1 or time2.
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
	                // Anchored to the start button for both fields; only targetBtn decides which
	                // field receives the date.
	                pwTime.showAtLocation(startTimeBtn, Gravity.BOTTOM, 0, 0, new Date());
	            }
	        });
	      
	        menu = new SlidingMenu(this);
			menu.setMode(SlidingMenu.RIGHT);
			menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
			menu.setShadowWidthRes(R.dimen.shadow_width);
			menu.setShadowDrawable(R.drawable.shadow);
			menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
			menu.setFadeDegree(0.35f);
			menu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
			menu.setMenu(R.layout.slider_menu);
	    
			// Posts the first refresh before registering; being sticky, it still reaches
			// subscribers that register later.
			onEventMainThread(selectAreaEvent);
			EventBus.getDefault().register(this);
	}
	
	public void onEventMainThread(LogoutEvent event) {
		finish();
	}
	
	/**
	 * Builds a formatter on every call and uses the default locale and time zone.
	 */
	public static String getTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }
	
    public void onEventMainThread(ResetPassEvent event) {
    	finish();
	}
    
    /**
     * Called by the bus on the main thread and directly from this class; copies the area's ids and
     * names, then posts a sticky RefreshEvent with the current toDate and empty time1 and time2.
     */
    public void onEventMainThread(SelectAreaFinishedEvent selectAreaFinishedEvent) {
    	districtId = selectAreaFinishedEvent.getDistrictId();
    	plateId = selectAreaFinishedEvent.getPlateId();
    	districtName = selectAreaFinishedEvent.getDistrictName();
    	plateName = selectAreaFinishedEvent.getPlateName();
		Calendar c = Calendar.getInstance();
		int currentMonth = c.get(Calendar.MONTH);
		int year = c.get(Calendar.YEAR);
		String lastMonthStr;
		if (1 == currentMonth) {
			lastMonthStr = String.format((year - 1) + "-12-02");
		} else {
			lastMonthStr = String.format(year + "-%d-02", currentMonth - 1);
		}
		String currentMonthStr = String.format(year + "-%d-02", currentMonth);
		// Sticky posting replaces the previous RefreshEvent, so a subscriber registering
		// afterwards gets only the newest one.
		RefreshEvent event = new RefreshEvent();
		String time1 = "";
		String time2 = "";
		event.setPlateId(plateId);
		event.setType(toDate);
		event.setToDate(toDate);
		event.setTime1(time1);
		event.setTime2(time2);
		event.setDistrictId(districtId);
		event.setPlateName(plateName);
		event.setMoneySquare(selectAreaFinishedEvent.getMoneySquare());
		event.setVolumeRateId(selectAreaFinishedEvent.getVolumeRateId());
		event.setLoopId(selectAreaFinishedEvent.getLoopId());
    	EventBus.getDefault().postSticky(event);
	}
    
    /**
     * Start date is checked before end date, so at most one error dialog shows; the View argument
     * is not read.
     */
    public void doSearch(View view) {
    	String time1 = startTimeBtn.getText().toString();
    	String time2 = endTimeBtn.getText().toString();
    	// A label still beginning with the prompt prefix means the popup never set it.
    	if(time1.startsWith("选择")){
    		DialogTool
    	     .createMessageDialog(this, "错误","请选择正确的开始时间",
    	     "我知道了", null,
    	     -1).show();
    	}else if(time2.startsWith("选择")){
    		DialogTool
    	     .createMessageDialog(this, "错误","请选择正确的截止时间",
    	     "我知道了", null,
    	     -1).show();
    	}else{
	    	// Same fields as the automatic refresh, except time1 and time2 carry the chosen
	    	// yyyy-MM-dd dates.
	    	RefreshEvent event = new RefreshEvent();
			event.setPlateId(plateId);
			event.setType(toDate);
			event.setToDate(toDate);
			event.setTime1(time1);
			event.setTime2(time2);
			event.setDistrictId(districtId);
			event.setPlateName(plateName);
			event.setMoneySquare(selectAreaEvent.getMoneySquare());
			event.setVolumeRateId(selectAreaEvent.getVolumeRateId());
			event.setLoopId(selectAreaEvent.getLoopId());
			EventBus.getDefault().postSticky(event);
			// INVISIBLE keeps the picker's space in the layout, unlike GONE used when another
			// period is chosen.
			timePicker.setVisibility(View.INVISIBLE);
    	}
    }
    
    @Override
    protected void onDestroy() {
		super.onDestroy();
		// Unregisters on destroy; the matching register call ends onCreate.
		EventBus.getDefault().unregister(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The order values put the items left to right as share, home, collect, menu; all four ask
		// to stay in the action bar.
		MenuItemCompat.setShowAsAction(menu.add(0, Menu.FIRST+0, 4, "菜单").setIcon(R.drawable.setting_icon), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		MenuItemCompat.setShowAsAction(menu.add(0, Menu.FIRST+1, 3, "收藏").setIcon(R.drawable.add_collection), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		MenuItemCompat.setShowAsAction(menu.add(0, Menu.FIRST+2, 2, "主页").setIcon(R.drawable.icon_home), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		MenuItemCompat.setShowAsAction(menu.add(0, Menu.FIRST+3, 1, "分享").setIcon(R.drawable.share), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	/**
	 * Branches are independent ifs; every item except action_settings still reaches
	 * super.onOptionsItemSelected.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == Menu.FIRST+0) {
			menu.toggle();
		}
		if (id == Menu.FIRST+2) {
			Intent intent = new Intent();
			intent.setClass(this, MainActivity.class);
			// CLEAR_TOP returns to an existing MainActivity in the task, finishing the activities
			// above it, this one included.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		if (id == Menu.FIRST+1) {
			addCollection();
	    }

		if (id == R.id.action_settings) {
			return true;
		}
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Posts the current district and plate as a collection entry; the progress dialog opened here
	 * is closed in both callbacks.
	 */
	private void addCollection(){
		showProgressOnly();
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        // The ak signature is the md5 of KEY plus "2", the same value sent as type.
        params.addBodyParameter("ak", UtileTools.md5(Constants.KEY+"2"));
        // Falls back to an empty mark when no "register_id" preference is stored.
        params.addBodyParameter("mobile_mark", UtileTools.getSharedPreference(this, "register_id", ""));
		params.addBodyParameter("show_name",districtName + plateName);
		params.addBodyParameter("type","2");
		// Dereferences the local user, so a user must be logged in.
		params.addBodyParameter("s_term", "" + HuawuApplication.getInstance().getLocalUser().getId());
		params.addBodyParameter("district_id", districtId);
		params.addBodyParameter("plate_id", plateId);
        http.send(HttpRequest.HttpMethod.POST, Constants.BASE_URL + "collect_add/", params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                
                try {
                	// Closed before parsing so a body that fails to parse, which is only logged,
                	// does not leave the dialog up.
                	hideProgressDialog();
                	LogUtils.d((String) responseInfo.result);
                	JSONObject json = (JSONObject)new JSONTokener(((String)responseInfo.result)).nextValue();
 		      		String result = json.getString("result");
 		      		String msg = json.getString("msg");
 		      		// Only an exact match with RESULT_SUCCESS counts; otherwise the server's msg
 		      		// is shown.
 		      		if(result.equals(Constants.RESULT_SUCCESS)){
 		      			Crouton.makeText(DesignNewActivity.this, "收藏成功", Style.INFO).show();
 		      		}else{
 		      			Crouton.makeText(DesignNewActivity.this, msg, Style.ALERT).show();
 		      		}
                } catch (Exception e) {
                	e.printStackTrace();
      		    }

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                hideProgressDialog();
                // Shows the message text the HTTP library passed to onFailure.
                Crouton.makeText(DesignNewActivity.this, msg, Style.ALERT).show();
            }
        });
	}

}
