/*
 * Signs a user in. doLogin checks the mobile and password fields locally and posts them to
 * registration_login/. On success it stores the returned Customer in HuawuApplication and brings
 * up MainActivity with CLEAR_TOP. A custom action-bar view supplies the title and a back button
 * that just finishes, and goRegister and goForgetpass open the other account screens. Any check
 * that fails shows an alert and stops before a request is sent.
 */
package com.hw.juece.activitys;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hw.juece.Constants;
import com.hw.juece.HuawuApplication;
import com.hw.juece.R;
import com.hw.juece.gson.Customer;
import com.hw.juece.utils.UtileTools;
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

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

/**
 * Login with mobile and password; opens registration and password recovery.
 */
public class LoginActivity extends BaseActivity {
    @ViewInject(R.id.action_bar_title)
    private TextView titleView;
    @ViewInject(R.id.left_imbt)
    private ImageButton backButton;
    @ViewInject(R.id.login_name)
    private EditText loginNameView;
    @ViewInject(R.id.password)
    private EditText passwordView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ActionBar actionBar = getActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
        actionBar.setDisplayShowCustomEnabled(true);
        // The inflated custom view holds the title text and the back button that are injected
        // below.
        actionBar.setCustomView(LayoutInflater.from(this).inflate(R.layout.action_layout, null));
        // Injection runs after setCustomView, so the title and back views inside the custom bar
        // already exist when they are looked up.
        ViewUtils.inject(this);
        titleView.setText("登录");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void goRegister(View view) {
        startActivity(new Intent(this, RegisterActivity.class));
    }

    public void goForgetpass(View view) {
        startActivity(new Intent(this, ForgetpassActivity.class));
    }

    /** The same checks as registration, then registration_login/. */
    public void doLogin(View view) {
        final String mobile = loginNameView.getText().toString();
        final String password = passwordView.getText().toString();
        // The checks run in order and the first failure wins: empty mobile, then isMobileNum, then
        // empty password, then length. For example, the password "12345" passes the empty check
        // but fails the six-character minimum.
        if (TextUtils.isEmpty(mobile)) {
            Crouton.makeText(this, "请输入手机号", Style.ALERT).show();
        } else if (!UtileTools.isMobileNum(mobile)) {
            Crouton.makeText(this, "请输入正确的手机号", Style.ALERT).show();
        } else if (TextUtils.isEmpty(password)) {
            Crouton.makeText(this, "请输入密码", Style.ALERT).show();
        } else if (password.length() < 6) {
            Crouton.makeText(this, "密码最少不能小于6位数", Style.ALERT).show();
        } else {
            showProgressOnly();
            RequestParams params = new RequestParams();
            // The signature is md5(KEY + trimmed mobile), which matches the mobile value sent.
            params.addBodyParameter("ak", UtileTools.md5(Constants.KEY + mobile.trim()));
            params.addBodyParameter("mobile", mobile.trim());
            params.addBodyParameter("password", password.trim());
            // Sends the value saved under register_id, or an empty string if nothing was saved.
            params.addBodyParameter("mobile_mark", UtileTools.getSharedPreference(this, "register_id", ""));
            new HttpUtils().send(HttpRequest.HttpMethod.POST, Constants.BASE_URL + "registration_login/", params,
                    new RequestCallBack<Object>() {
                        @Override
                        public void onSuccess(ResponseInfo<Object> responseInfo) {
                            LogUtils.d((String) responseInfo.result);
                            hideProgressDialog();
                            try {
                                JSONObject json = (JSONObject) new JSONTokener((String) responseInfo.result).nextValue();
                                // getString throws if result or msg is missing. The catch below
                                // then only logs it, so the progress is already hidden but no
                                // message appears.
                                String result = json.getString("result");
                                String msg = json.getString("msg");
                                if (result.equals(Constants.RESULT_SUCCESS)) {
                                    Gson gson = UtileTools.gsonCreate();
                                    Customer customer = gson.fromJson(json.getString("data"), Customer.class);
                                    // Persists the customer as JSON, so getLocalUser returns it
                                    // again after a restart.
                                    HuawuApplication.getInstance().setLocalCustomer(customer);
                                    Intent it = new Intent(LoginActivity.this, MainActivity.class);
                                    // CLEAR_TOP brings an existing MainActivity to the front and
                                    // closes the screens above it, and finish then removes this
                                    // login screen too.
                                    it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(it);
                                    finish();
                                } else {
                                    Crouton.makeText(LoginActivity.this, msg, Style.ALERT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            hideProgressDialog();
                            // Network failures get a fixed message. The library's message goes
                            // only to the log.
                            Crouton.makeText(LoginActivity.this, "登录失败，请稍候再试", Style.ALERT).show();
                            LogUtils.d(msg);
                        }
                    });
        }
    }
}
