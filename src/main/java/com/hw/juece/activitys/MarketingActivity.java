/*
 * Marketing screen that turns an area selection and a time range into RefreshEvents posted as
 * sticky on EventBus, and also hosts a MarketingFragment, a right-side sliding menu and a collect
 * action. onCreate reads the SelectAreaFinishedEvent passed as the "selectArea" extra and builds
 * the fragment's arguments from it. It then wires the period radio group and the date popup,
 * registers with EventBus, and posts the first RefreshEvent by calling onEventMainThread itself.
 * Later selections arriving over EventBus, fixed period changes and doSearch each post a new
 * RefreshEvent, and doSearch is the only path that fills time1 and time2. LogoutEvent and
 * ResetPassEvent close the screen.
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
import com.hw.juece.activitys.fragment.MarketingFragment;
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

public class MarketingActivity extends BaseActivity {
  SlidingMenu menu;
  private MarketingFragment marketingFragment;
  /**
   * The date button tapped last; the popup is shown only from the two button listeners, so this is
   * set before onTimeSelect can run.
   */
  private Button targetBtn;

  @ViewInject(R.id.month_group)
  private RadioGroup monthGroup;

  @ViewInject(R.id.start_time_btn)
  private Button startTimeBtn;

  @ViewInject(R.id.end_time_btn)
  private Button endTimeBtn;

  @ViewInject(R.id.search_btn)
  private Button searchBtn;

  @ViewInject(R.id.time_picker)
  private View timePicker;

  /**
   * District and plate ids and names from the most recent selection handled by onEventMainThread;
   * doSearch and addCollection send these.
   */
  private String districtId;
  private String plateId;

  private String districtName;
  private String plateName;
  /**
   * Starts at "1" and is overwritten by the radio group. The value "4" opens the custom date
   * picker instead of posting at once, and toDate is sent as both type and toDate.
   */
  private String toDate = "1";// 日期类型，1为1个月，2为三个月，3为6个月，4为12个月

  /**
   * The selection passed in at launch. doSearch takes money square, volume rate and loop ids from
   * it, while district and plate come from the fields above.
   */
  private SelectAreaFinishedEvent selectAreaEvent;

  private String type = "2";

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_marketing);
    ViewUtils.inject(this);
    ActionBar bar = getActionBar();
    bar.setDisplayHomeAsUpEnabled(true);
    ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.marketing_title_bg));
        bar.setBackgroundDrawable(colorDrawable);
    bar.setTitle("   营销");
    bar.setSubtitle("    MARKETING");

    // The launching intent must carry a SelectAreaFinishedEvent under "selectArea", since it is
    // dereferenced right below.
    selectAreaEvent = (SelectAreaFinishedEvent) getIntent().getSerializableExtra("selectArea");

    // The money name wins over the volume name. With volume "A" and money "B" both set this
    // becomes "B"; with only volume set it is "A"; with neither it stays empty.
    String squareName = "";
    if (!TextUtils.isEmpty(selectAreaEvent.getVolumeName())) {
      squareName = selectAreaEvent.getVolumeName();
    }
    if (!TextUtils.isEmpty(selectAreaEvent.getMoneyName())) {
      squareName = selectAreaEvent.getMoneyName();
    }
    // The first argument joins district and plate names with no separator and drops the plate when
    // it is empty.
    marketingFragment = MarketingFragment.newInstance(
        selectAreaEvent.getDistrictName() + (TextUtils.isEmpty(selectAreaEvent.getPlateName()) ? "" : selectAreaEvent.getPlateName()),
        selectAreaEvent.getLoopName(),
        squareName
    );
    getSupportFragmentManager().beginTransaction()
        .add(R.id.fragment_container, marketingFragment)
        .show(marketingFragment)
        .commit();

    monthGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {

        // An id that matches no case leaves toDate at its previous value.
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
        }
        if (toDate.equals("4")) {// 说明是自定义
          timePicker.setVisibility(View.VISIBLE);
        } else { // 直接发请求，并且更改时间选择框的隐藏与显示
          // Re-posting the launch selection sends the new period with empty times. Resetting both
          // labels to their "选择" placeholders is what makes doSearch reject a custom range that
          // was started but not completed.
          onEventMainThread(selectAreaEvent);
          timePicker.setVisibility(View.GONE);
          startTimeBtn.setText("选择开始时间");
          endTimeBtn.setText("选择截止时间");
        }
      }
    });
    // One popup is shared by both date buttons; targetBtn records which button receives the picked
    // date.
    pwTime = new TimePopupWindow(this, TimePopupWindow.Type.YEAR_MONTH_DAY);
    pwTime.setTime(new java.util.Date());
    pwTime.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {
      @Override public void onTimeSelect(Date date) {
        targetBtn.setText(getTime(date));
      }
    });
    startTimeBtn.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        targetBtn = startTimeBtn;
        pwTime.showAtLocation(startTimeBtn, Gravity.BOTTOM, 0, 0,new Date());
      }
    });
    endTimeBtn.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        targetBtn = endTimeBtn;
        pwTime.showAtLocation(startTimeBtn, Gravity.BOTTOM, 0, 0, new Date());
      }
    });
    // With touch mode NONE the content does not respond to swipes, so the menu is opened through
    // the first action-bar item, which calls menu.toggle().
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
    // This is a plain, non-sticky registration, so only SelectAreaFinished, Logout and ResetPass
    // events posted while this activity lives reach these handlers.
    EventBus.getDefault().register(this);

    // Called directly after registering, so the first RefreshEvent goes out with toDate "1" and
    // empty times.
    onEventMainThread(selectAreaEvent);
  }
  TimePopupWindow pwTime;

  // 从登录界面弹出
  public void onEventMainThread(LogoutEvent event) {
    finish();
  }

  /**
   * Produces a four-digit year with zero-padded month and day joined by hyphens; doSearch sends
   * this label text unchanged as time1 and time2.
   */
  public static String getTime(Date date) {// 可根据需要自行截取数据显示
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    return format.format(date);
  }

  // 从登录界面弹出
  public void onEventMainThread(ResetPassEvent event) {
    finish();
  }

  // 拿到选择结果，发送给fragment加载
  public void onEventMainThread(SelectAreaFinishedEvent selectAreaFinishedEvent) {
    // Overwrites the stored district and plate, so later doSearch and addCollection calls use the
    // latest selection.
    districtId = selectAreaFinishedEvent.getDistrictId();
    plateId = selectAreaFinishedEvent.getPlateId();
    districtName= selectAreaFinishedEvent.getDistrictName();
    plateName = selectAreaFinishedEvent.getPlateName();
    Calendar cal= Calendar.getInstance();

    // 获取当前月
    int month = cal.get(Calendar.MONTH);
    int year = cal.get(Calendar.YEAR);
    String month1 ="";
    if (month == 1) {
      month1 = String.format((year - 1) + "-12-02") ;
    } else {
      month1 = String.format(year + "-%d-02", (month - 1));
    }
    String month2 = String.format(year + "-%d-02", month);

    // This is a period-only refresh: the times stay empty, and only doSearch fills them.
    String time1 = "";
    String time2 = "";

    RefreshEvent event = new RefreshEvent();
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
    // Posting as sticky keeps this as the latest RefreshEvent, so a subscriber that registers
    // afterwards still receives it.
    EventBus.getDefault().postSticky(event);

  }

  /**
   * Both labels must hold picked dates. A label still starting with the "选择" placeholder shows an
   * error dialog and posts nothing.
   */
  public void doSearch(View v) {
    String time1 = startTimeBtn.getText().toString();
    String time2 = endTimeBtn.getText().toString();
    if (time1.startsWith("选择")) {
      DialogTool.createMessageDialog(this, "错误", "请选择正确的开始时间", "我知道了", null,
          -1).show();
    } else if (time2.startsWith("选择")) {
      DialogTool.createMessageDialog(this, "错误", "请选择正确的截止时间", "我知道了", null,
          -1).show();
    } else {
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
      // INVISIBLE hides the picker after a search but keeps its layout space, unlike the GONE used
      // when a fixed period is chosen.
      timePicker.setVisibility(View.INVISIBLE);
    }
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  /**
   * The order arguments, 4 down to 1, make the action bar show share, home, collect and menu from
   * first to last, the reverse of the order they are added.
   */
  @Override public boolean onCreateOptionsMenu(Menu menu) {
    // 通过item的setShowAsAction静态方法设置该item在什么情况下在Actionbar显示
    MenuItemCompat.setShowAsAction(
        // 设置第一个MenuItem
        menu.add(Menu.NONE, Menu.FIRST, 4, "菜单").setIcon(R.drawable.setting_icon),
        MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
    MenuItemCompat.setShowAsAction(
        // 设置第二个MenuItem
        menu.add(Menu.NONE, Menu.FIRST + 1, 3, "收藏").setIcon(R.drawable.add_collection),
        MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
    MenuItemCompat.setShowAsAction(
        // 设置第三个MenuItem
        menu.add(Menu.NONE, Menu.FIRST + 2, 2, "主页").setIcon(R.drawable.icon_home),
        MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
    MenuItemCompat.setShowAsAction(
        // 设置第四个MenuItem
        menu.add(Menu.NONE, Menu.FIRST + 3, 1, "分享").setIcon(R.drawable.share),
        MenuItemCompat.SHOW_AS_ACTION_ALWAYS);

    return true;
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    // Handle item selection
    // The first switch handles menu toggle and going home. The second switch is what calls
    // addCollection for item FIRST + 1. android.R.id.home, the up button, finishes the activity.
    switch (item.getItemId()) {
      case Menu.FIRST:
        menu.toggle();

        break;
      case Menu.FIRST + 1:
        break;
      case Menu.FIRST + 2:
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP returns to a MainActivity already in the task and closes the
        // screens above it, rather than stacking a new home screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(intent);
        break;
      case Menu.FIRST + 3:
        break;
    }
    switch (item.getItemId()) {
      // 对各个MenuItem的id进行判断，做出相应反应
      case R.id.action_settings:
        // Settings returns true without calling super; every other item, handled or not, falls
        // through to super at the end.
        return true;
      case Menu.FIRST + 1:
        addCollection();
        break;
    }
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        break;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Requires a logged-in user, because the local user's id is read without a null check. ak is the
   * MD5 of KEY followed by 4, the same value sent as type. show_name repeats the
   * district-plus-plate text used for the fragment's first argument.
   */
  private void addCollection() {
    showProgressOnly();
    HttpUtils  httpUtils = new HttpUtils();
    RequestParams params = new RequestParams();
    params.addBodyParameter("ak", UtileTools.md5(Constants.KEY + 4));
    params.addBodyParameter("mobile_mark", UtileTools.getSharedPreference(this, "register_id", ""));
    params.addBodyParameter("show_name", districtName + (TextUtils.isEmpty(plateName) ? "" : plateName));
    params.addBodyParameter("type", "4");
    params.addBodyParameter("s_term", "" + HuawuApplication.getInstance().getLocalUser().getId());
    params.addBodyParameter("district_id", districtId);
    params.addBodyParameter("plate_id", plateId);

    httpUtils.send(HttpRequest.HttpMethod.POST, Constants.BASE_URL + "collect_add/", params, new RequestCallBack<Object>() {

      @Override public void onSuccess(ResponseInfo<Object> responseInfo) {
        try {
          // The progress shown at the start is hidden here on success and in onFailure on failure,
          // before the reply is parsed.
          hideProgressDialog();
          LogUtils.d((String) responseInfo.result);
          JSONTokener jsonTokener = new JSONTokener((String) responseInfo.result);
          JSONObject orig = (JSONObject) jsonTokener.nextValue();
          String result = orig.getString("result");
          String msg = orig.getString("msg");

          // A successful result shows a fixed confirmation, and any other result shows the
          // server's msg; a malformed reply is only printed.
          if (result.equals(Constants.RESULT_SUCCESS)) {

            Crouton.makeText(MarketingActivity.this, "收藏成功", Style.INFO).show();
          } else {
            Crouton.makeText(MarketingActivity.this, msg, Style.ALERT).show();
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      @Override public void onFailure(HttpException error, String msg) {
        hideProgressDialog();
        Crouton.makeText(MarketingActivity.this, msg, Style.ALERT).show();
      }
    });
  }
}
