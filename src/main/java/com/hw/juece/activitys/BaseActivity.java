package com.hw.juece.activitys;

import android.app.ProgressDialog;
import android.support.v4.app.FragmentActivity;

/**
 * Base of every screen: a support FragmentActivity under the framework action bar, with the
 * shared progress dialog.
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
        hideProgressDialog();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    @Override
    protected void onDestroy() {
        hideProgressDialog();
        super.onDestroy();
    }
}
