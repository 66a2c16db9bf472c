/*
 * Lets the logged-in user link this device to their phone number on the server, or log out.
 * bindPhone posts the local user's mobile and a device mark read from shared preferences to the
 * registration_token_bind endpoint. On a success result it sets result code 200 and closes;
 * otherwise it shows the server's message, or a fixed failure notice through Crouton. doLogout
 * clears the session through the application object and returns to LoginActivity, while goBack
 * only closes.
 */
package com.hw.juece.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.hw.juece.Constants;
import com.hw.juece.HuawuApplication;
import com.hw.juece.R;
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

import org.json.JSONObject;
import org.json.JSONTokener;

public class BindPhoneActivity extends BaseActivity {

	/**
	 * Finishes without calling setResult, so a caller that started this for a result gets the
	 * default RESULT_CANCELED rather than 200.
	 */
	public void goBack(View v) {
		finish();
	}
	
	
	/**
	 * Logs out first so LoginActivity starts with no local user; CLEAR_TOP closes any activities
	 * above an existing LoginActivity in the task, and finish removes this screen as well.
	 */
	public void doLogout(View view){
		HuawuApplication.getInstance().logout();
		Intent intent=new Intent();
		intent.setClass(this, LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	} 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_phone);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_bind_phone, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Precondition: HuawuApplication must hold a local user, because its mobile is read for two
	 * parameters. The ak value is the MD5 of Constants.KEY followed by that mobile, so it changes
	 * with the number being bound.
	 */
	public void bindPhone(View view){
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("ak", UtileTools.md5(Constants.KEY+HuawuApplication.getInstance().getLocalUser().getMobile()));
		params.addBodyParameter("mobile", HuawuApplication.getInstance().getLocalUser().getMobile());
		// Sends an empty string when no "register_id" preference has been saved.
		params.addBodyParameter("mobile_mark", UtileTools.getSharedPreference(this, "register_id", ""));
		params.addBodyParameter("is_ios", "2");
		
		httpUtils.send(HttpRequest.HttpMethod.POST, Constants.BASE_URL + "registration_token_bind/",
				params,
				new RequestCallBack<Object>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						
					}

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						LogUtils.d((String)responseInfo.result);
						try {
							// The response body is read as a String; any parse failure or missing
							// key lands in the catch below, which shows a failure message.
							JSONObject jsonObj = (JSONObject) new JSONTokener( (String)responseInfo.result).nextValue();
							String result = jsonObj.getString("result");
							String msg = jsonObj.getString("msg");
							// Throws if the response has no "data" field
							jsonObj.getString("data");
							if(result.equals(Constants.RESULT_SUCCESS)){
								LogUtils.d(msg);
								// 200 is a custom result code for a caller that used
								// startActivityForResult; it is set before finish so it is
								// delivered with the close.
								BindPhoneActivity.this.setResult(200);
								BindPhoneActivity.this.finish();
							}else{
								Crouton.makeText(BindPhoneActivity.this, msg, Style.ALERT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Crouton.makeText(BindPhoneActivity.this, "绑定失败，请稍候再试", Style.ALERT).show();
						}

					}
				});
	}

}
