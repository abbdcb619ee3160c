/*
 * Gives fragments the same helpers as BaseActivity and sends every context-dependent call through
 * the host activity stored in onAttach as mContent. Because mContent and mResources are set only
 * in onAttach, these helpers need the fragment to be attached. initReloadView also needs
 * getView(), so it has to run after onCreateView has returned the layout. The loading dialog is
 * dismissed in onDestroyView, which ties it to the lifetime of the view rather than of the
 * fragment.
 */
package com.alvotia.dlpartyun.base;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alvotia.dlpartyun.R;

/**
 * The base of the app's fragments; the same helpers as BaseActivity, against the host activity.
 */
public class BaseFragment extends Fragment {

    /**
     * The host activity, held from onAttach on; it is null before the fragment is attached.
     */
    protected Activity mContent;
    protected Resources mResources;

    protected View progressView;
    protected View reloadLayout;
    protected TextView reloadText;

    protected Dialog alertDialog;
    protected TextView dialog_dec;
    protected View dialogConfirm;
    protected View dialogCancel;

    private ProgressDialog loadingDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContent = getActivity();
        mResources = context.getResources();
    }

    @Override
    public void onDestroyView() {
        dismissLoadingDialog();
        super.onDestroyView();
    }

    /**
     * Passes the given fragment's host on to the static check, so that fragment must be attached
     * or a null context is passed.
     */
    public boolean isConnNet(Fragment fragment) {
        return BaseActivity.isConnNet(fragment.getActivity());
    }

    /** Looks up the views of the "loading / tap to reload" area in this fragment's layout. */
    protected void initReloadView() {
        // getView() is null until onCreateView has returned, so calling this earlier throws.
        progressView = getView().findViewById(R.id.linear_progressbar);
        reloadLayout = getView().findViewById(R.id.layout_reload);
        reloadText = (TextView) getView().findViewById(R.id.reload_text);
        reloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onReloadClick();
            }
        });
    }

    /**
     * Same default as in BaseActivity: hide the prompt and show the spinner. Overrides add the
     * actual reload.
     */
    protected void onReloadClick() {
        reloadLayout.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
    }

    protected void initAlertDialog() {
        // Built on the host activity, so the dialog's window belongs to that activity rather than
        // to the fragment.
        alertDialog = new Dialog(mContent, R.style.dialog);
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

    public void openActivity(Class<?> cls) {
        openActivity(cls, null);
    }

    public void openActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(mContent, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // startActivity goes through the fragment, but the animation must be set on the host,
        // since overridePendingTransition is an Activity method.
        startActivity(intent);
        mContent.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    public String getStringSharePreferences(String name, String key) {
        // Preferences are read through the host, and a missing key yields "".
        return mContent.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, "");
    }

    public boolean getBooleanSharePreferences(String name, String key) {
        return mContent.getSharedPreferences(name, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public void setStringSharedPreferences(String name, String key, String value) {
        // commit is synchronous, so the write has finished when this returns.
        mContent.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public void showToast(String msg) {
        showToast(msg, Toast.LENGTH_SHORT);
    }

    public void showToast(String msg, int duration) {
        Toast.makeText(mContent, msg, duration).show();
    }

    public void showTipError(EditText editText, String msg) {
        editText.requestFocus();
        editText.setError(msg);
    }

    /**
     * One dialog per fragment, created on first use against the host and reused; each call
     * replaces the message and shows it.
     */
    public void showLoadingDialog(String msg) {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(mContent);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        loadingDialog.setMessage(msg);
        loadingDialog.show();
    }

    public void dismissLoadingDialog() {
        // Does nothing when no dialog exists or it is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public String getUserId() {
        // Reads "userid" from the "settings" file and returns "" when it was never stored.
        return getStringSharePreferences("settings", "userid");
    }

    public String getDeviceId() {
        // Appending "" turns a null ANDROID_ID into the text "null".
        return Settings.Secure.getString(mContent.getContentResolver(), Settings.Secure.ANDROID_ID) + "";
    }
}
