/*
 * Drives the account screens through their views against the stub server: registration, login,
 * password recovery and password change. Each test types into fields by resource id, clicks a
 * button, then waits for a shown message, a dialog text or a change in HuawuApplication's local
 * user. It then checks the account record the server holds. Tests that need an existing user start
 * from signIn, whose returned account record lets later asserts compare the stored password or id.
 */
package com.hw.juece.activitys;

import android.app.AlertDialog;
import android.widget.EditText;

import com.hw.juece.AppTest;
import com.hw.juece.HuawuApplication;
import com.hw.juece.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import juece.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Registration, login, password recovery and change (issue 2). */
public class AccountTest extends AppTest {

    /**
     * Sets a field's text by view id. The cast throws ClassCastException if the id names a view
     * that is not an EditText.
     */
    private static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Opens a fresh registration screen, fills every field with fixed values and password 123456,
     * then submits. Only password2 and invite vary: a password2 other than 123456, or an empty
     * invite, exercises the screen's own checks.
     */
    private RegisterActivity fillRegistration(String mobile, String password2, String invite) {
        RegisterActivity activity = start(RegisterActivity.class);
        type(activity, R.id.user_name, "张三");
        type(activity, R.id.user_company, "华物地产");
        type(activity, R.id.login_name, mobile);
        type(activity, R.id.password, "123456");
        type(activity, R.id.password2, password2);
        type(activity, R.id.invite_code, invite);
        activity.findViewById(R.id.register_button).performClick();
        return activity;
    }

    @Test
    public void registerThenLandLoggedIn() {
        String mobile = newMobile();
        RegisterActivity activity = fillRegistration(mobile, "123456", "HW2016");
        // The success dialog is confirmed with its positive button before the test waits for the
        // local user to appear.
        waitFor(() -> "张三 注册成功".equals(dialogMessage()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> HuawuApplication.getInstance().getLocalUser() != null);
        assertEquals(mobile, HuawuApplication.getInstance().getLocalUser().getMobile());
        // The invite code typed on the form must reach the account the server stored.
        assertEquals("HW2016", server.accountByMobile(mobile).invitationCode);
        // Registration leads on to the home screen, and logging out from its menu then opens
        // login.
        MainActivity main = startNext(activity, MainActivity.class);
        // The closed registration screen's message leaves the queue: a later screen's message shows.
        main.doLogoutFromMenu(null);
        LoginActivity login = startNext(main, LoginActivity.class);
        // Only the mobile is typed, so login refuses locally with its empty-password prompt.
        type(login, R.id.login_name, mobile);
        login.findViewById(R.id.login_button).performClick();
        waitFor(() -> shows(login, "请输入密码"));
    }

    @Test
    public void registrationWithBadInputIsRefusedBeforeAnyRequest() {
        String mobile = newMobile();
        // password2 differs from the fixed 123456, so the mismatch check fires. The second screen
        // reuses the same mobile with an empty invite code.
        RegisterActivity mismatch = fillRegistration(mobile, "1234567", "HW2016");
        waitFor(() -> shows(mismatch, "两次输入的密码不一致"));
        RegisterActivity noCode = fillRegistration(mobile, "123456", "");
        waitFor(() -> shows(noCode, "请输入邀请码"));
        // Neither refused attempt reached the server, because no account exists for the mobile.
        assertNull(server.accountByMobile(mobile));
    }

    @Test
    public void loginStoresTheUserOnlyWithTheRightPassword() {
        StubServer.Account account = signIn();
        // signIn leaves a stored user, so logout clears it first; otherwise the null check after
        // the wrong password could pass or fail on the old session.
        HuawuApplication.getInstance().logout();
        LoginActivity wrong = start(LoginActivity.class);
        type(wrong, R.id.login_name, account.mobile);
        type(wrong, R.id.password, "999999");
        wrong.findViewById(R.id.login_button).performClick();
        waitFor(() -> shows(wrong, "手机号或密码错误"));
        // A failed login must leave no local user.
        assertNull(HuawuApplication.getInstance().getLocalUser());

        LoginActivity right = start(LoginActivity.class);
        type(right, R.id.login_name, account.mobile);
        type(right, R.id.password, account.password);
        right.findViewById(R.id.login_button).performClick();
        waitFor(() -> HuawuApplication.getInstance().getLocalUser() != null);
        // The stored user must be the server account with the same id, and success moves on to the
        // home screen.
        assertEquals(account.id, HuawuApplication.getInstance().getLocalUser().getId());
        startNext(right, MainActivity.class);
    }

    @Test
    public void loginOpensRegistrationAndPasswordRecovery() {
        LoginActivity activity = start(LoginActivity.class);
        // Both links are clicked on the same login activity, and each startNext checks the next
        // activity it started.
        activity.findViewById(R.id.register_button).performClick();
        startNext(activity, RegisterActivity.class);
        activity.findViewById(R.id.forget_button).performClick();
        startNext(activity, ForgetpassActivity.class);
    }

    @Test
    public void forgottenPasswordForAnUnknownMobileShowsTheServersMessage() {
        ForgetpassActivity activity = start(ForgetpassActivity.class);
        // The number is new to the server, so recovery is answered with the server's
        // not-registered message, which the screen shows as given.
        type(activity, R.id.login_name, newMobile());
        activity.findViewById(R.id.forget_button).performClick();
        waitFor(() -> shows(activity, "该手机号还没有注册"));
    }

    @Test
    public void changingThePasswordLogsOut() {
        StubServer.Account account = signIn();
        ResetPassActivity activity = start(ResetPassActivity.class);
        // The old password typed is 123456, which the test takes to be the signed-in account's
        // password.
        type(activity, R.id.old_pass, "123456");
        type(activity, R.id.new_pass, "654321");
        type(activity, R.id.new_pass2, "654321");
        activity.findViewById(R.id.reset_button).performClick();
        waitFor(() -> "密码修改成功，请重新登录".equals(dialogMessage()));
        // The server record holds the new password and the local user is already cleared before
        // the dialog is confirmed. Confirming it opens login and finishes the reset screen.
        assertEquals("654321", account.password);
        assertNull(HuawuApplication.getInstance().getLocalUser());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        startNext(activity, LoginActivity.class);
        assertTrue(activity.isFinishing());
    }
}
