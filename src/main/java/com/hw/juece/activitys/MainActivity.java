/*
 * Home screen whose tiles each open a feature screen only after the server confirms the logged-in
 * user may use it. On creation it fetches the user's competing-house list and copies it into
 * HuawuApplication's static collectArray and currentCollectionNum. It repeats that fetch whenever
 * a LoupanAddEvent or LoupanRemoveEvent arrives over EventBus. Each tile handler first calls
 * canUseCheck, which swaps a fresh Intent into the shared intent field and posts the permission
 * request. The handler then sets the target class on that same Intent before the asynchronous
 * reply can start it.
 */
package com.hw.juece.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.hw.juece.Constants;
import com.hw.juece.HuawuApplication;
import com.hw.juece.R;
import com.hw.juece.event.LoupanAddEvent;
import com.hw.juece.event.LoupanRemoveEvent;
import com.hw.juece.gson.Customer;
import com.hw.juece.utils.UtileTools;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MainActivity extends BaseActivity {
	/**
	 * Data array from the last successful list fetch, mirrored in HuawuApplication.collectArray
	 * together with its length.
	 */
	private JSONArray collectArray;
	private Intent intent;
	/**
	 * Sent as to_date and salted into ak on every list fetch, including the refetches triggered by
	 * events.
	 */
	private String type = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_1);
		intent = new Intent();
		getCompetitorList(type);
		// Registration comes after the first fetch is sent; because it is sticky, any LoupanAdd or
		// LoupanRemove event posted earlier as sticky is delivered at once and triggers another
		// fetch.
		EventBus.getDefault().registerSticky(this);
	}

	/**
	 * Returns without sending anything when no user is stored locally. ak is the MD5 of
	 * Constants.KEY followed by type, so with type "0" it hashes KEY + "0". time1 and time2 go out
	 * as empty strings.
	 */
	private void getCompetitorList(final String type) {
		HttpUtils httpUtils = new HttpUtils();
		Customer user = HuawuApplication.getInstance().getLocalUser();
		if (user == null) {
			return;
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("ak", UtileTools.md5(Constants.KEY + type));
		params.addBodyParameter("to_date", type);
		params.addBodyParameter("registration_id", "" + user.getId());
		params.addBodyParameter("time1", "");
		params.addBodyParameter("time2", "");

		httpUtils.send(HttpRequest.HttpMethod.POST, Constants.BASE_URL + "competing_house_list/", params, new RequestCallBack<Object>() {

			@Override
			public void onSuccess(ResponseInfo<Object> responseInfo) {
				LogUtils.d((String) responseInfo.result);
				JSONTokener jsonTokener = new JSONTokener((String) responseInfo.result);

				// 此处解析该动作执行的结果
				try {
					// A reply that is not a JSON object throws ClassCastException, and a missing
					// result or msg key throws JSONException; both are caught below, so the
					// earlier list stays in place.
					JSONObject orig = (JSONObject) jsonTokener.nextValue();
					String result = orig.getString("result");
					String msg = orig.getString("msg");

					if (result.equals(Constants.RESULT_SUCCESS)) {
						collectArray = orig.getJSONArray("data");
						HuawuApplication.collectArray = collectArray;
						HuawuApplication.currentCollectionNum = collectArray.length();
					} else {
						LogUtils.d(msg);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Network failures are only logged; the static list and count keep their earlier
				// values.
				LogUtils.d(msg);
			}
		});
	}

	// 点击让模块的点击事件
	public void goReport(View view) {
		// canUseCheck gives each tap its own intent in the shared field and only sends an
		// asynchronous request, so the target set on the next line is already in place when that
		// tap's success callback starts it.
		canUseCheck();
		intent.setClass(this, ReportActivity.class);

	}

	// 点击让模块的点击事件
	public void goNadi(View view) {
		canUseCheck();
		intent.setClass(this, NadiReportActivity.class);

	}

	public void goMarketing(View view) {

		canUseCheck();
		intent.setClass(this, AreaSelectActivity.class);

	}

	public void goCompetitor(View view) {
		canUseCheck();

		intent.setClass(this, CompetitorActivity.class);

	}

	public void goRanking(View view) {
		canUseCheck();

		intent.setClass(this, RankActivity.class);
	}

	public void goDesign(View view) {
		canUseCheck();
		intent.setClass(this, AreaSelectActivityForDesign.class);
	}

	/**
	 * Without a local user it opens login directly. Otherwise the server decides: success starts
	 * the activity that this tap then sets in the shared intent field, "-2" opens phone binding,
	 * and any other result shows the server's message.
	 */
	private void canUseCheck() {
		HttpUtils httpUtils = new HttpUtils();
		Customer user = HuawuApplication.getInstance().getLocalUser();
		if (user == null) {
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
		} else {

			// target holds on to the new Intent, so a later tap that replaces the field again does
			// not change what this request's callback starts.
			final Intent target = intent = new Intent();
			RequestParams params = new RequestParams();
			// Here ak hashes KEY with the registration id, not with a type value as in the list
			// fetch; mobile_mark is the stored "register_id" preference, or empty if none was
			// saved.
			params.addBodyParameter("ak", UtileTools.md5(Constants.KEY + user.getRegistrationId()));
			params.addBodyParameter("registration_id", user.getRegistrationId());
			params.addBodyParameter("mobile_mark", UtileTools.getSharedPreference(this, "register_id", ""));
			params.addBodyParameter("canuse_type", "0");

			httpUtils.send(HttpRequest.HttpMethod.POST, Constants.BASE_URL + "registration_canuse/", params, new RequestCallBack<Object>() {

				@Override
				public void onSuccess(ResponseInfo<Object> responseInfo) {
					LogUtils.d((String) responseInfo.result);

					try {
						JSONTokener jsonTokener = new JSONTokener((String) responseInfo.result);

						JSONObject orig = (JSONObject) jsonTokener.nextValue();
						String result = orig.getString("result");
						String msg = orig.getString("msg");
						LogUtils.d(msg);
						if (result.equals(Constants.RESULT_SUCCESS)) {// 可用
							LogUtils.d(msg);
							startActivity(target);

						} else if (result.equals("-2")) {// 没有绑定手机
							Intent intent = new Intent();
							intent.setClass(MainActivity.this, BindPhoneActivity.class);
							startActivity(intent);
						} else {
							Crouton.makeText(MainActivity.this, msg, Style.ALERT).show();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					// On a transport failure the library's message is shown as an alert and no
					// screen is started.
					Crouton.makeText(MainActivity.this, msg, Style.ALERT).show();
					LogUtils.d(msg);
				}
			});
		}
	}

	/**
	 * The onEventMainThread name makes EventBus deliver on the UI thread; both removing and adding
	 * an item refetch with the same type.
	 */
	public void onEventMainThread(LoupanRemoveEvent event) {
		getCompetitorList(type);
	}

	public void onEventMainThread(LoupanAddEvent event) {
		getCompetitorList(type);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering here matches the sticky registration in onCreate, so no events reach a
		// destroyed activity.
		EventBus.getDefault().unregister(this);
	}

}
