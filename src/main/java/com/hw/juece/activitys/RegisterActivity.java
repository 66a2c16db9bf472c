/*
 * Validates a registration form and then registers the user and logs them in through two chained
 * POST requests. doRegister checks the fields in a fixed order and stops at the first failure.
 * When every field passes, it posts to the registration endpoint. A success result shows a dialog
 * whose confirm button posts the same mobile number and password to the login endpoint. A
 * successful login parses the returned data into a Customer, stores it in the application and
 * opens MainActivity. Both requests read the injected EditText fields directly. Each request shows
 * the progress dialog first, and each of its callbacks hides it again.
 */
package com.hw.juece.activitys;

import android.app.ActionBar;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hw.juece.Constants;
import com.hw.juece.HuawuApplication;
import com.hw.juece.R;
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

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * A registration screen; logs the new user in after a successful registration.
 */
public class RegisterActivity extends BaseActivity {

    // UI references.

    @ViewInject(R.id.action_bar_title)
    private TextView titleView;
    /**
     * Like titleView, these fields are filled by ViewUtils.inject in onCreate from the id in each
     * annotation. They stay null until that call, and doRegister reads them without further
     * checks.
     */
    @ViewInject(R.id.password)
    private EditText passwordView;
    @ViewInject(R.id.password2)
    private EditText passwordView2;
    @ViewInject(R.id.user_company)
    private EditText userCompany;
    @ViewInject(R.id.invite_code)
    private EditText inviteCode;
    @ViewInject(R.id.user_name)
    private EditText userNameView;
    @ViewInject(R.id.login_name)
    private EditText loginNameView;
    @ViewInject(R.id.left_imbt)
    private ImageButton backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Show the Up button in the action bar.
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.white));
        actionBar.setBackgroundDrawable(colorDrawable);

        // action bar layout
        getActionBar().setDisplayShowCustomEnabled(true);
        // The custom action bar view is attached before ViewUtils.inject runs, so ids inside it
        // can be found through the activity's findViewById when the fields are injected.
        LayoutInflater inflator = LayoutInflater.from(this);
        View actionbarLayout = inflator.inflate(R.layout.action_layout, null);
        getActionBar().setCustomView(actionbarLayout);

        // Set up the registration form.
        ViewUtils.inject(this);
        // This must come after the injection call above, or titleView would still be null.
        titleView.setText("新人注册");

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No items are added, so the overflow menu is empty, but the Up button still reaches
        // onOptionsItemSelected.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // After finish() the method does not return here, so it falls through to the super call at
        // the end.
        if (id == android.R.id.home) {
            finish();
        }
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each check shows one alert Crouton and returns, so only the first failing field is reported.
     * For example, with both the user name and the company empty, only the user-name message
     * appears. The network code below runs only when every check passes.
     */
    public void doRegister(View view) {
        if (TextUtils.isEmpty(userNameView.getText().toString())) {
            Crouton.makeText(this, "请输入用户名", Style.ALERT).show();
            return;
        }else if (TextUtils.isEmpty(userCompany.getText().toString())) {
            Crouton.makeText(this, "请输入公司名", Style.ALERT).show();
            return;
        }else if (TextUtils.isEmpty(loginNameView.getText().toString())) {
            Crouton.makeText(this, "请输入手机号", Style.ALERT).show();
            return;
        }else if (!UtileTools.isMobileNum(loginNameView.getText().toString())) {
            Crouton.makeText(this, "请输入正确的手机号", Style.ALERT).show();
            return;
        }else if (TextUtils.isEmpty(passwordView.getText().toString())) {
            Crouton.makeText(this, "请输入密码", Style.ALERT).show();
            return;
        }else if (passwordView.getText().toString().trim().length() < 6) {
            Crouton.makeText(this, "密码最少不能小于6位数", Style.ALERT).show();
            return;
        }else if (TextUtils.isEmpty(passwordView2.getText().toString())) {
            Crouton.makeText(this, "请输入确认密码", Style.ALERT).show();
            return;
        }else if (!passwordView.getText().toString().equals(passwordView2.getText().toString())) {
            Crouton.makeText(this, "两次输入的密码不一致", Style.ALERT).show();
            return;
        }else if (TextUtils.isEmpty(inviteCode.getText().toString())) {
            Crouton.makeText(this, "请输入邀请码", Style.ALERT).show();
            return;
        } else {
            // Every callback path below calls hideProgressDialog, both on success and on network
            // failure.
            showProgressOnly();
            // start registration
            HttpUtils httpUtils = new HttpUtils();
            RequestParams params = new RequestParams();
            // The ak value is the MD5 of Constants.KEY joined with the trimmed mobile number. The
            // login request computes it the same way.
            params.addBodyParameter("ak", UtileTools.md5(Constants.KEY + loginNameView.getText().toString().trim()));
            params.addBodyParameter("mobile", loginNameView.getText().toString().trim());
            // Only whitespace at the ends is trimmed before sending. The length check above runs
            // on the trimmed text, so what is sent has at least six characters.
            params.addBodyParameter("password", passwordView.getText().toString().trim());
            params.addBodyParameter("username", userNameView.getText().toString().trim());
            // Reads the stored register_id preference, or sends an empty string when none has been
            // saved.
            params.addBodyParameter("mobile_mark", UtileTools.getSharedPreference(this,"register_id",""));
            params.addBodyParameter("company_name", userCompany.getText().toString().trim());
            params.addBodyParameter("invitation_code", inviteCode.getText().toString().trim());
            params.addBodyParameter("is_ios", "2");
            httpUtils.send(HttpRequest.HttpMethod.POST, Constants.BASE_URL+"registration_insert/", params,
                    new RequestCallBack<Object>() {
                        @Override
                        public void onSuccess(ResponseInfo<Object> responseInfo) {
                            LogUtils.d((String) responseInfo.result);
                            try {
                                hideProgressDialog();
                                // A body that is not a JSON object makes the cast or getString
                                // throw. The catch shows a failure message; the progress dialog
                                // was already hidden on the line above.
                                JSONObject json = (JSONObject) new JSONTokener((String) responseInfo.result).nextValue();
                                // getString throws when a key is missing, so all three keys must
                                // be present even though data is not used in this step. The
                                // exception is handled by the catch below.
                                String result = json.getString("result");
                                String msg = json.getString("msg");
                                String data = json.getString("data");
                                // Any result other than Constants.RESULT_SUCCESS shows the
                                // server's msg text as an alert, and no login is tried.
                                if(result.equals(Constants.RESULT_SUCCESS)){
                                    // The dialog's positive button carries the login step, so
                                    // login starts only after the user confirms the success
                                    // message.
                                    DialogTool.createMessageDialog(RegisterActivity.this,"",userNameView.getEditableText().toString()+" 注册成功","确定",new DialogInterface.OnClickListener(){

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The progress dialog was hidden when the registration
                                            // response arrived, so it is shown again for the login
                                            // request.
                                            showProgressOnly();
                                            // start login
                                            HttpUtils httpUtils = new HttpUtils();
                                            RequestParams params = new RequestParams();
                                            // The login step reads the form fields again at tap
                                            // time. It sends the same trimmed mobile number and
                                            // password that passed validation unless they were
                                            // edited in the meantime.
                                            params.addBodyParameter("ak", UtileTools.md5(Constants.KEY + loginNameView.getText().toString().trim()));
                                            params.addBodyParameter("mobile", loginNameView.getText().toString().trim());
                                            params.addBodyParameter("password", passwordView.getText().toString().trim());
                                            params.addBodyParameter("mobile_mark", UtileTools.getSharedPreference(RegisterActivity.this, "register_id", ""));
                                            httpUtils.send(HttpRequest.HttpMethod.POST, Constants.BASE_URL + "registration_login/", params,
                                                    new RequestCallBack<Object>() {
                                                        @Override
                                                        public void onSuccess(ResponseInfo<Object> responseInfo) {
                                                            LogUtils.d((String) responseInfo.result);
                                                            try {
                                                                hideProgressDialog();
                                                                // Parsing works as in the registration callback. A
                                                                // body that is not a JSON object, or one missing any
                                                                // of the three keys, ends in the catch with the
                                                                // login-failed message.
                                                                JSONObject json = (JSONObject) new JSONTokener((String) responseInfo.result).nextValue();
                                                                String result = json.getString("result");
                                                                String msg = json.getString("msg");
                                                                String data = json.getString("data");
                                                                if(result.equals(Constants.RESULT_SUCCESS)){
                                                                    Crouton.makeText(RegisterActivity.this,msg,Style.INFO).show();
                                                                    Gson gson = UtileTools.gsonCreate();
                                                                    // The data string is deserialized with the Gson from
                                                                    // UtileTools.gsonCreate. It is then stored as the
                                                                    // application's local customer before MainActivity
                                                                    // starts, so that screen can read it.
                                                                    Customer customer = gson.fromJson(data, Customer.class);
                                                                    HuawuApplication.getInstance().setLocalCustomer(customer);
                                                                    Intent it = new Intent(RegisterActivity.this, MainActivity.class);
                                                                    // With CLEAR_TOP, an existing MainActivity in the
                                                                    // task has the activities above it removed. finish()
                                                                    // also removes this screen from the back stack.
                                                                    it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                    startActivity(it);
                                                                    finish();
                                                                }else{
                                                                    // The server rejected the login. Its msg is shown
                                                                    // and the user stays on this screen with the form
                                                                    // filled in.
                                                                    Crouton.makeText(RegisterActivity.this,msg,Style.ALERT).show();
                                                                }
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                                Crouton.makeText(RegisterActivity.this, "登录失败，请稍候再试", Style.ALERT).show();
                                                            }
                                                        }

                                                        @Override
                                                        public void onFailure(HttpException error, String msg) {
                                                            // A transport failure hides the progress dialog and
                                                            // shows a generic message. The error detail goes
                                                            // only to the debug log.
                                                            hideProgressDialog();
                                                            Crouton.makeText(RegisterActivity.this, "登录失败，请稍候再试", Style.ALERT).show();
                                                            LogUtils.d(msg);
                                                        }
                                                    });
                                        }
                                    }, DialogInterface.BUTTON_POSITIVE).show();
                                }else{
                                    Crouton.makeText(RegisterActivity.this,msg,Style.ALERT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Crouton.makeText(RegisterActivity.this, "注册失败，请稍候再试", Style.ALERT).show();
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            // A network failure on the registration request leaves the form
                            // unchanged, so the user can submit again.
                            hideProgressDialog();
                            Crouton.makeText(RegisterActivity.this, "注册失败，请稍候再试", Style.ALERT).show();
                            LogUtils.d(msg);
                        }
                    });
        }

    }
}
