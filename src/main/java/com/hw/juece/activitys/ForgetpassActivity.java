/*
 * Asks the server to reset a password by mobile number and text the new one to the user.
 * doForgetpass checks that the entered number is non-empty and passes UtileTools.isMobileNum, then
 * posts the trimmed number with an md5 signature to registration_get_pwd. A success result shows a
 * dialog whose button closes the screen, another result shows the server's msg, and network or
 * parse failures show a generic retry message.
 */
package com.hw.juece.activitys;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.hw.juece.Constants;
import com.hw.juece.R;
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

import org.json.JSONObject;
import org.json.JSONTokener;

public class ForgetpassActivity extends BaseActivity {
	@ViewInject(R.id.login_name)
	private EditText loginNameView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpass);
		ViewUtils.inject(this);
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * Adds no items; returning true still creates an empty options menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		// Up navigation finishes but then still reaches the super call below.
		case android.R.id.home:
			finish();
			break;
		}
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void doForgetpass(View view) {
		// Validation reads the untrimmed text while the request sends the trimmed number, so
		// surrounding spaces must pass isMobileNum.
		if (TextUtils.isEmpty(loginNameView.getText().toString())) {
			Crouton.makeText(this, "请输入手机号", Style.ALERT).show();
		} else if (!UtileTools.isMobileNum(loginNameView.getText().toString())) {
			Crouton.makeText(this, "请输入正确的手机号", Style.ALERT).show();
		} else {
			showProgressOnly();
			HttpUtils http = new HttpUtils();
			RequestParams params = new RequestParams();
			// The signature is the md5 of KEY followed by the trimmed number, so it differs per
			// number.
			params.addBodyParameter(
					"ak",
					UtileTools.md5(Constants.KEY
							+ loginNameView.getText().toString().trim()));
			params.addBodyParameter("mobile", loginNameView.getText().toString()
					.trim());
			http.send(HttpRequest.HttpMethod.POST, Constants.BASE_URL
					+ "registration_get_pwd/", params,
					new RequestCallBack<Object>() {
						@Override
						public void onSuccess(ResponseInfo<Object> responseInfo) {
							LogUtils.d((String) responseInfo.result);
							try {
								// Hidden before parsing so a malformed body, which the catch reports,
								// does not leave the dialog up.
								hideProgressDialog();
								JSONObject json = (JSONObject) new JSONTokener(
										((String) responseInfo.result))
										.nextValue();
								String result = json.getString("result");
								String msg = json.getString("msg");
								// Any result other than RESULT_SUCCESS shows the server's msg and
								// keeps the screen open for another try.
								if (result.equals(Constants.RESULT_SUCCESS)) {
									DialogTool
											.createMessageDialog(
													ForgetpassActivity.this,
													"",
													"我们已经将重置后的密码通过短信发送给您！",
													"知道了",
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															finish();
														}
													}, -1).show();
								} else {
									Crouton.makeText(ForgetpassActivity.this,
											msg, Style.ALERT).show();
								}
							} catch (Exception e) {
								// Covers a body that is not a JSON object or lacks result or msg.
								e.printStackTrace();
								Crouton.makeText(ForgetpassActivity.this, "找回密码失败，请稍候再试",
										Style.ALERT).show();
							}

						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// The progress dialog closes here as well, so each outcome dismisses
							// it.
							hideProgressDialog();
							Crouton.makeText(ForgetpassActivity.this, "找回密码失败，请稍候再试",
									Style.ALERT).show();
							LogUtils.d(msg);
						}
					});
		}
	}
}
