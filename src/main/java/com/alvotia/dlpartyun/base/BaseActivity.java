/*
 * Supplies the shared behaviour of the app's AppCompat screens. Each instance registers with
 * AppActivityManager in onCreate and unregisters in onDestroy, after first closing any loading
 * dialog it still owns. Subclasses opt into the reload area and the alert dialog by calling
 * initReloadView or initAlertDialog after their content view is set, because both look views up.
 * Navigation goes through openActivity and finishactivity, so each push and each pop uses the same
 * slide animations, and the back key goes to the overridable onBackKeyDown. The preference helpers
 * use private SharedPreferences files by name and fall back to "" or false.
 */
package com.alvotia.dlpartyun.base;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alvotia.dlpartyun.R;

/**
 * The base of the app's screens: preferences, toasts, the loading dialog, the reload view, the
 * public alert dialog and the screen transitions.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Set in onCreate right after super.onCreate, so it is null before that point.
     */
    protected Resources mResources;

    /**
     * These three are set only by initReloadView; without that call they stay null and
     * onReloadClick or the click listener would dereference null.
     */
    protected View progressView;
    protected View reloadLayout;
    protected TextView reloadText;

    /**
     * Built by initAlertDialog. Cancel is wired only to dismiss, and dialogConfirm gets no
     * listener here, so a subclass attaches its own before showing.
     */
    protected Dialog alertDialog;
    protected TextView dialog_dec;
    protected View dialogConfirm;
    protected View dialogCancel;

    /**
     * Created by the first showLoadingDialog and reused afterwards, so later calls only change the
     * message.
     */
    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mResources = getResources();
        // Paired with removeActivity in onDestroy, so the manager only lists activities that have
        // not been destroyed.
        AppActivityManager.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so that a showing dialog does not outlive the window it
        // is attached to.
        dismissLoadingDialog();
        AppActivityManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /**
     * Returns false both when no ConnectivityManager is available and when there is no active
     * network. It is static so the other base classes can reuse it.
     */
    public static boolean isConnNet(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Looks up the views of the "loading / tap to reload" area that a layout includes. */
    protected void initReloadView() {
        // findViewById returns null unless the current layout includes these ids, so call this
        // only after setContentView with such a layout.
        progressView = findViewById(R.id.linear_progressbar);
        reloadLayout = findViewById(R.id.layout_reload);
        reloadText = (TextView) findViewById(R.id.reload_text);
        reloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onReloadClick();
            }
        });
    }

    /**
     * The default only hides the reload prompt and shows the spinner. An override that calls super
     * gets this swap and can then start its own request.
     */
    protected void onReloadClick() {
        reloadLayout.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
    }

    protected void initAlertDialog() {
        alertDialog = new Dialog(this, R.style.dialog);
        alertDialog.setContentView(R.layout.dialog_public_alert);
        dialog_dec = (TextView) alertDialog.findViewById(R.id.dialog_dec);
        dialogConfirm = alertDialog.findViewById(R.id.btn_dialog_confirm);
        dialogCancel = alertDialog.findViewById(R.id.btn_dialog_cancel);
        dialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is diverted; every other key keeps the framework's handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return onBackKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returning true marks the key event as handled after the screen has been finished with the
     * pop animation.
     */
    protected boolean onBackKeyDown(int keyCode, KeyEvent event) {
        finishactivity();
        return true;
    }

    public void finishactivity() {
        finish();
        // overridePendingTransition applies to the transition just started by finish, so it has to
        // come after that call.
        overridePendingTransition(R.anim.finish_left_in, R.anim.finish_left_out);
    }

    public void openActivity(Class<?> cls) {
        openActivity(cls, null);
    }

    public void openActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        // With a null bundle no extras are added, so the single-argument openActivity starts the
        // screen bare.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    public void openHttpActivity(Class<?> cls, String url, String title) {
        Bundle bundle = new Bundle();
        // The opened screen has to read these exact keys, "httpUrl" and "linkTitle", to get the
        // link and its title.
        bundle.putString("httpUrl", url);
        bundle.putString("linkTitle", title);
        openActivity(cls, bundle);
    }

    public String getStringSharePreferences(String name, String key) {
        // A missing key yields "" rather than null, so callers test for empty text.
        return getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, "");
    }

    public boolean getBooleanSharePreferences(String name, String key) {
        return getSharedPreferences(name, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public void setStringSharedPreferences(String name, String key, String value) {
        // commit writes synchronously and blocks the calling thread until the file is saved.
        getSharedPreferences(name, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public void setBooleanSharedPreferences(String name, String key, boolean value) {
        SharedPreferences.Editor editor = getSharedPreferences(name, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value).commit();
    }

    public void showToast(String msg) {
        showToast(msg, Toast.LENGTH_SHORT);
    }

    public void showToast(String msg, int duration) {
        Toast.makeText(this, msg, duration).show();
    }

    /** Shows the message as the field's error and moves the focus to it. */
    public void showTipError(EditText editText, String msg) {
        editText.requestFocus();
        editText.setError(msg);
    }

    public void showLoadingDialog(String msg) {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        loadingDialog.setMessage(msg);
        // When the activity is finishing the message is still set but show is skipped, so no
        // dialog opens on a closing window.
        if (!isFinishing()) {
            loadingDialog.show();
        }
    }

    public void dismissLoadingDialog() {
        // Does nothing if no dialog was ever created or if it is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public String getDeviceId_2() {
        // Appending "" turns a null ANDROID_ID into the four-letter text "null" instead of null.
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID) + "";
    }

    public String getUserId_2() {
        return getStringSharePreferences("settings", "userid");
    }

    public int getAndroidOSVersion() {
        return Build.VERSION.SDK_INT;
    }

    public int getVersionCode() {
        PackageInfo info = getPackageInfo();
        // Falls back to 0, and getVersionName falls back to "", when the app's own package lookup
        // fails.
        return info == null ? 0 : info.versionCode;
    }

    public String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null ? "" : info.versionName;
    }

    private PackageInfo getPackageInfo() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
