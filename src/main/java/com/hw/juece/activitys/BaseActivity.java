package com.hw.juece.activitys;

import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.hw.juece.HuawuApplication;
import com.hw.juece.event.LogoutEvent;

import de.greenrobot.event.EventBus;
import de.keyboardsurfer.android.widget.crouton.Crouton;

/**
 * Base of every screen: a support FragmentActivity under the framework action bar, with the
 * shared progress dialog and the handlers of the side menu (slider_menu).
 */
public class BaseActivity extends FragmentActivity {
    private ProgressDialog progressDialog;

    /** Progress with the loading text. */
    public void showProgressDialog() {
        showProgress("加载中...");
    }

    /** Progress with the spinner only. */
    public void showProgressOnly() {
        showProgress(null);
    }

    private void showProgress(String message) {
        // Any earlier dialog is closed first, so at most one progress dialog exists.
        hideProgressDialog();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        // Back dismisses the spinner but not the request. The callback's later hide then finds
        // nothing showing.
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared after dismissal so that repeated hides do nothing.
        progressDialog = null;
    }

    public void goMyInfo(View view) {
        startActivity(new Intent(this, MyInfoActivity.class));
    }

    public void goMyCollection(View view) {
        startActivity(new Intent(this, MyCollectionActivity.class));
    }

    public void goHouseList(View view) {
        startActivity(new Intent(this, HouseListActivity.class));
    }

    public void goNotification(View view) {
        startActivity(new Intent(this, NotificationActivity.class));
    }

    public void goResetPass(View view) {
        startActivity(new Intent(this, ResetPassActivity.class));
    }

    /** Logs out, closes the module screens (LogoutEvent) and opens login. */
    public void doLogoutFromMenu(View view) {
        HuawuApplication.getInstance().logout();
        // Posted before login starts, so module screens close while this screen is still running.
        EventBus.getDefault().post(new LogoutEvent());
        Intent intent = new Intent(this, LoginActivity.class);
        // If LoginActivity is already in the task, the screens above it are finished.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before destruction so its window does not outlive the activity.
        hideProgressDialog();
        // Drops croutons still queued for this activity.
        Crouton.clearCroutonsForActivity(this);
        super.onDestroy();
    }
}
