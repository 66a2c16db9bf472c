package com.hw.juece.activitys;

import android.widget.EditText;

import com.hw.juece.AppTest;
import com.hw.juece.R;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class AccountTest extends AppTest {
    @Test
    public void forgottenPasswordForAnUnknownMobileShowsTheServersMessage() {
        ForgetpassActivity activity = start(ForgetpassActivity.class);
        ((EditText) activity.findViewById(R.id.login_name)).setText(newMobile());
        activity.findViewById(R.id.forget_button).performClick();
        waitFor(() -> shows(activity, "该手机号还没有注册"));
        assertTrue(true);
    }
}
