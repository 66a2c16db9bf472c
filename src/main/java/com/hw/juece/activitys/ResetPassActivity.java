/*
 * Lets the signed-in user change their password. onCreate sets up the action bar title and back
 * button. doResetPass, which takes a View as click handlers do, validates the three fields and
 * then posts the stored user's mobile with the new and old passwords. On success it logs the local
 * user out, posts a ResetPassEvent on the default EventBus, and after the dialog is confirmed
 * opens LoginActivity and closes this screen. Any failure shows an alert and leaves the user on
 * the form.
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

import com.hw.juece.Constants;
import com.hw.juece.HuawuApplication;
import com.hw.juece.R;
import com.hw.juece.event.ResetPassEvent;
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

public class ResetPassActivity extends BaseActivity {
    @ViewInject(R.id.action_bar_title)
    private TextView titleView;
    @ViewInject(R.id.left_imbt)
    private ImageButton backButton;
    @ViewInject(R.id.old_pass)
    private EditText oldPassView;
    @ViewInject(R.id.new_pass)
    private EditText newPassView;
    @ViewInject(R.id.new_pass2)
    private EditText newPass2View;
    @ViewInject(R.id.user_name)
    private EditText loginNameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pass);

        ActionBar actionBar = getActionBar();
        // The up arrow arrives in onOptionsItemSelected as android.R.id.home, which closes the
        // screen.
        actionBar.setDisplayHomeAsUpEnabled(true);
        ColorDrawable colorDrawable = new ColorDrawable(
                this.getResources().getColor(R.color.white));

        actionBar.setBackgroundDrawable(colorDrawable);
        getActionBar().setDisplayShowCustomEnabled(true);
        View actionbarLayout = LayoutInflater.from(this).inflate(
                R.layout.action_layout, null);
        getActionBar().setCustomView(actionbarLayout);
        // Must follow setContentView and setCustomView so the annotated views can be found and
        // filled.
        ViewUtils.inject(this);
        titleView.setText("修改密码");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the bar shows no menu items; the home arrow
        // is still handled.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks run in a fixed order and only the first failure is shown: old password, new password,
     * minimum length of 6 once trimmed (as sent), confirmation, then whether the two new entries
     * match.
     */
    public void doResetPass(View v) {
        if (TextUtils.isEmpty(oldPassView.getText().toString())) {
            Crouton.makeText(ResetPassActivity.this, "请输入旧密码",
                    Style.ALERT).show();
        } else if (TextUtils.isEmpty(newPassView.getText().toString())) {
            Crouton.makeText(ResetPassActivity.this, "请输入新密码",
                    Style.ALERT).show();
        } else if (newPassView.getText().toString().trim().length() < 6) {
            Crouton.makeText(ResetPassActivity.this, "密码最少不能小于6位数",
                    Style.ALERT).show();
        } else if (TextUtils.isEmpty(newPass2View.getText().toString())) {
            Crouton.makeText(ResetPassActivity.this, "请输入确认密码",
                    Style.ALERT).show();
        } else if (!newPassView.getText().toString()
                .equals(newPass2View.getText().toString())) {
            Crouton.makeText(ResetPassActivity.this, "两次输入的密码不一致",
                    Style.ALERT).show();
        } else {
            // The progress view stays up until a callback arrives; both onSuccess and onFailure
            // hide it.
            showProgressOnly();
            HttpUtils httpUtils = new HttpUtils();
            Customer user = HuawuApplication.getInstance().getLocalUser();
            RequestParams params = new RequestParams();
            params.addBodyParameter("ak", UtileTools.md5(Constants.KEY));
            // The account is identified by the locally stored user's mobile number, not by a field
            // on this form.
            params.addBodyParameter("mobile", user.getMobile());
            params.addBodyParameter("password", newPassView.getText().toString().trim());
            params.addBodyParameter("original_password", oldPassView.getText().toString().trim());
            httpUtils.send(HttpRequest.HttpMethod.POST, Constants.BASE_URL
                            + "registration_update/", params,
                    new RequestCallBack<Object>() {
                        @Override
                        public void onSuccess(ResponseInfo<Object> responseInfo) {
                            String body = (String) responseInfo.result;
                            LogUtils.d(body);
                            try {
                                // Hidden before parsing so it closes even when the response fails
                                // to parse and the catch runs.
                                hideProgressDialog();
                                JSONTokener parser = new JSONTokener((String) responseInfo.result);
                                JSONObject response = (JSONObject) parser.nextValue();
                                String result = response.getString("result");
                                String msg = response.getString("msg");
                                LogUtils.d(msg);
                                if (result.equals(Constants.RESULT_SUCCESS)) {
                                    //登出本地用户
                                    HuawuApplication.getInstance().logout();
                                    EventBus.getDefault().post(new ResetPassEvent());
                                    DialogTool.createMessageDialog(ResetPassActivity.this, null,
                                            "密码修改成功，请重新登录", "确定",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    Intent intent = new Intent();
                                                    // With NO_HISTORY the login screen is not kept on
                                                    // the back stack once the user leaves it.
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                                    intent.setClass(ResetPassActivity.this, LoginActivity.class);
                                                    startActivity(intent);
                                                    // Closing this screen after starting login means
                                                    // back does not return to the password form.
                                                    finish();
                                                }
                                            }, -1).show();
                                } else {
                                    // The server's msg is shown as is and the form keeps its
                                    // input, so the user can retry.
                                    Crouton.makeText(ResetPassActivity.this, msg, Style.ALERT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // A response that cannot be parsed is reported with the same
                                // generic retry message as a network failure.
                                Crouton.makeText(ResetPassActivity.this, "修改失败，请稍候再试",
                                        Style.ALERT).show();
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            hideProgressDialog();
                            // The form keeps its input, so the user can send it again unchanged.
                            Crouton.makeText(ResetPassActivity.this, "修改失败，请稍候再试",
                                    Style.ALERT).show();
                            LogUtils.d(msg);
                        }
                    });
        }
    }
}
