/*
 * Gives plain-Activity screens the same registration with AppActivityManager, loading dialog and
 * slide-out finish as BaseActivity, without AppCompat. Instances join the manager in onCreate and
 * leave it in onDestroy, after their loading dialog is dismissed.
 */
package com.alvotia.dlpartyun.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.alvotia.dlpartyun.R;

/**
 * The base of the screens that are plain activities (the scanner), with the helpers they use.
 */
public class BaseNoCompatActivity extends Activity {

    /**
     * Created lazily by showLoadingDialog and reused, so each later call only replaces the
     * message.
     */
    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppActivityManager.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        dismissLoadingDialog();
        AppActivityManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    public static boolean isConnNet(Context context) {
        // Delegates to BaseActivity so both bases decide connectivity the same way.
        return BaseActivity.isConnNet(context);
    }

    public String getStringSharePreferences(String name, String key) {
        return getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, "");
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showLoadingDialog(String msg) {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        loadingDialog.setMessage(msg);
        loadingDialog.show();
    }

    public void dismissLoadingDialog() {
        // Does nothing when no dialog was created or it is hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void finishactivity() {
        finish();
        // Set after finish so the slide-out animation applies to this pop.
        overridePendingTransition(R.anim.finish_left_in, R.anim.finish_left_out);
    }
}
