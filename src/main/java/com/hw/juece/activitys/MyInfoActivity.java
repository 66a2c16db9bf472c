/*
 * Edits the local user's name, sales site and position and submits the change to
 * registration_update/. The site comes from AnChangListActivity, opened from the company field,
 * which answers with an EventBus LouPanSelectedEvent that sets houseId and the field text. The
 * spinner writes its selected index into positionId. doUpdate validates these values and posts
 * them. On a success result it copies them into the cached Customer held by HuawuApplication and
 * shows a confirmation dialog.
 */
package com.hw.juece.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.hw.juece.Constants;
import com.hw.juece.HuawuApplication;
import com.hw.juece.R;
import com.hw.juece.event.LouPanSelectedEvent;
import com.hw.juece.gson.Customer;
import com.hw.juece.utils.DialogTool;
import com.hw.juece.utils.UtileTools;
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

import org.json.JSONObject;
import org.json.JSONTokener;

public class MyInfoActivity extends BaseActivity {

	/**
	 * These are the spinner entries. An entry's index, not its text, is sent as position_id and
	 * stored on the user.
	 */
	private static final String[] positions = new String[] {"销售经理","销售助理","策划经理","销售"};
	@ViewInject(R.id.action_bar_title)
	private TextView titleView;
	@ViewInject(R.id.left_imbt)
	private ImageButton backButton;
	
	@ViewInject(R.id.user_name)
	private EditText userName;
	@ViewInject(R.id.user_company)
	private EditText userCompany;
	@ViewInject(R.id.user_position)
	private Spinner spinner;
	 /**
	  * Checks the fields in order and reports only the first missing one. The request goes out
	  * only when the name, the site text and positionId are all non-empty.
	  */
	 void doUpdate(){
		 if(TextUtils.isEmpty(userName.getText().toString())){
			 	Crouton.makeText(this, "请输入用户名", Style.ALERT).show();
			}else if(TextUtils.isEmpty(userCompany.getText().toString())){
				Crouton.makeText(this, "请选择案场", Style.ALERT).show();
			}else if(TextUtils.isEmpty(positionId)){
				Crouton.makeText(this, "请选择职务", Style.ALERT).show();
			}else{
				// Shown before sending and hidden first thing in both callbacks, including when
				// the response then fails to parse.
				showProgressOnly();
				HttpUtils httpUtils = new HttpUtils();
			    RequestParams params = new RequestParams();
			    // ak is the MD5 of Constants.KEY followed by the local user's id, and the same id
			    // is sent as registration_id.
			    params.addBodyParameter("ak",UtileTools.md5(Constants.KEY+HuawuApplication.getInstance().getLocalUser().getId()));
			    params.addBodyParameter("registration_id",""+HuawuApplication.getInstance().getLocalUser().getId());
			    params.addBodyParameter("name",userName.getText().toString().trim());
			    params.addBodyParameter("house_id", houseId);
			    params.addBodyParameter("position_id", positionId);
			    httpUtils.send(HttpRequest.HttpMethod.POST, Constants.BASE_URL+"registration_update/", params, new RequestCallBack<Object>() {
					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						LogUtils.d((String)responseInfo.result);
						try{
							hideProgressDialog();
							JSONObject obj = (JSONObject)new JSONTokener((String)responseInfo.result).nextValue();
							String result = obj.getString("result");
							String msg    = obj.getString("msg");
							// Read only for its effect: a response without data throws here and is
							// caught below, so the cached user is not updated and no dialog
							// appears.
							obj.getString("data");
							if(result.equals(Constants.RESULT_SUCCESS)){
								Customer user = HuawuApplication.getInstance().getLocalUser();
								user.setUserName(userName.getText().toString());
								// positionId is the spinner index as text, e.g. "2" for the third
								// entry, so it parses back to the int the spinner is restored from
								// in onCreate.
								user.setPositionId(Integer.parseInt(positionId));
								user.setHouseId(houseId);
								user.setHouseName(userCompany.getText().toString());
								HuawuApplication.getInstance().setLocalCustomer(user);
							 	
							 	DialogTool.createMessageDialog(MyInfoActivity.this, "", "亲,您的信息修改已受理,我们会尽快核实哦!", "确定", null, -1).show();
							}else{
								hideProgressDialog();
								Crouton.makeText(MyInfoActivity.this, "修改失败，请稍候再试", Style.ALERT).show();
								LogUtils.d(msg);
							}
						}catch(Exception e){
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						hideProgressDialog();
						Crouton.makeText(MyInfoActivity.this, "修改失败，请稍候再试", Style.ALERT).show();
						LogUtils.d(msg+error.toString());
					}

				});
			}
	}
	/**
	 * Both values are static, so they are shared by all instances and outlive this activity.
	 * onCreate resets houseId from the cached user, and the spinner listener sets positionId.
	 */
	private static String positionId = "0";
	private static String houseId = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_info);
		ViewUtils.inject(this);
		getActionBar();
		getActionBar().setDisplayShowCustomEnabled(true);
		View actionbarLayout = LayoutInflater.from(this).inflate(R.layout.action_layout, null);
		getActionBar().setCustomView(actionbarLayout);
		// Injected again once the custom action bar view is set, so field lookups can also find
		// views that live in that layout.
		ViewUtils.inject(this);
		titleView.setText("我的信息");
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The field only opens the site list. Its text and houseId change when the resulting
		// LouPanSelectedEvent arrives.
		userCompany.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MyInfoActivity.this, AnChangListActivity.class);  
			    startActivity(intent);
			}
		});
		// Registered here and unregistered in onDestroy, so site selections reach this screen for
		// its whole lifetime.
		EventBus.getDefault().register(this);
		
		Customer user = HuawuApplication.getInstance().getLocalUser();
		userCompany.setText(user.getHouseName());
		houseId = user.getHouseId();
		userName.setText(user.getUserName());
		
		
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, positions);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setVisibility(View.VISIBLE);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				positionId = position+"";
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Called after the listener is set, so the listener then writes the restored index into
		// positionId; e.g. a stored position 1 selects the second entry and sets positionId to
		// "1".
		spinner.setSelection(user.getPositionId(),true);
	}
	private ArrayAdapter<String> adapter = null; 
	/**
	 * EventBus calls this on the main thread for each LouPanSelectedEvent. A missing house_id or
	 * house_name is only logged, and house_id, read first, may already have been updated.
	 */
	public void onEventMainThread(LouPanSelectedEvent event) {
		JSONObject jsonObject = event.getLoupanObj();
		try {
			houseId = jsonObject.getString("house_id");
			userCompany.setText(jsonObject.getString("house_name"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_register, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == android.R.id.home) {
			finish();
		}
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	/**
	 * Overload taking a View, which delegates to the validation and request in doUpdate().
	 */
	public void doUpdate(View view){
		doUpdate();
	}
}
