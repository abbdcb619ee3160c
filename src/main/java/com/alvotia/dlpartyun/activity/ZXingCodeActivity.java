/*
 * Scans QR codes continuously with the camera and submits each new code as an activity sign-in,
 * then shows the result in an in-app web page. The barcode callback stores the scanned text in
 * timeParam and the part before the first underscore in promotionID. sendSignedInfoReq then posts
 * userId and timeParam. The reply's status picks the flag that showSignin puts into the result
 * page URL, together with promotionID and userId. Apart from replies consumed by
 * SignLogicUtils.sendSecretBroadcast, each outcome either opens that page or shows a toast, and
 * then finishes the activity.
 */
package com.alvotia.dlpartyun.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.umeng.analytics.MobclickAgent;
import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.base.BaseNoCompatActivity;
import com.alvotia.dlpartyun.http.RetrofitManager;
import com.alvotia.dlpartyun.http.TransformUtils;
import com.alvotia.dlpartyun.sign.SignLogicUtils;
import com.alvotia.dlpartyun.tengxunx5.BrowserActivity;
import com.alvotia.dlpartyun.widget.utils.Constants;
import com.alvotia.dlpartyun.widget.utils.StringHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

public class ZXingCodeActivity extends BaseNoCompatActivity {
    private DecoratedBarcodeView barcodeView;
    private BeepManager beepManager;
    /**
     * lastText is the last accepted scan, and the callback ignores a decode equal to it, so
     * holding the camera on one code does not resend it.
     */
    private String lastText;
    /**
     * Holds the whole scanned text, which is sent unchanged as the timeParam field.
     */
    private String timeParam;//二维码内容参数
    /**
     * Starts empty and stays empty if no scan has successfully set it.
     */
    private String promotionID = "";
    private String userId = "";//用户ID

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zxing_code);
        userId = getStringSharePreferences("settings", "userid");
        initTopBar();
        barcodeView = (DecoratedBarcodeView) findViewById(R.id.barcode_scanner);
        barcodeView.setStatusText("请将二维码置于取景框内扫描");
        // decodeContinuous keeps decoding and calls callback for every result, not just the first
        // one.
        barcodeView.decodeContinuous(callback);
        beepManager = new BeepManager(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera preview runs only between resume and pause, in step with the activity
        // lifecycle.
        barcodeView.resume();
        MobclickAgent.onPageStart("扫二维码签到");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        barcodeView.pause();
        MobclickAgent.onPageEnd("扫二维码签到");
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view gets the key first, and the activity's default handling runs only if
        // the scanner does not consume it.
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    //获取二维码value值是字符串
    private BarcodeCallback callback=new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            // A null text or a repeat of lastText is dropped before any beep or request.
            if (result.getText()==null||result.getText().equals(lastText)) {
                // Prevent duplicate scans
                return;
            }
            lastText=result.getText();
            beepManager.playBeepSoundAndVibrate();
            timeParam=lastText;
            if (!StringHelper.isNullOrEmpty(timeParam)) {
                //获取签到活动ID
                 try {
                    // The activity ID is the text before the first underscore: "15_1700" gives
                    // "15", and a code without an underscore gives the whole text. A text made
                    // only of underscores splits to an empty array, and the catch then leaves
                    // promotionID unchanged.
                    promotionID=timeParam.split("_")[0];
                 } catch (Exception e) {
                 }
               sendSignedInfoReq();
            }
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {

        }
    };


    private void initTopBar() {
        TextView topText = (TextView) findViewById(R.id.public_topTv);
        topText.setText("活动签到");

        TextView topRoght = (TextView) findViewById(R.id.public_topTvRight);
        topRoght.setVisibility(View.VISIBLE);
        topRoght.setText("签到历史");
        topRoght.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ZXingCodeActivity.this, BrowserActivity.class);
                // The user id is read again from preferences here instead of being taken from the
                // userId field.
                intent.putExtra("httpUrl", Constants.WEB_BASE_URL + "h5/h5_activehistory.action?userID=" + getStringSharePreferences("settings", "userid"));
                intent.putExtra("linkTitle", "签到历史");
                startActivity(intent);
            }
        });
    }

    public void finishActivity(View view) {
        // overridePendingTransition is called right after finish so the left-slide animation
        // applies to this exit.
        super.finish();
        overridePendingTransition(R.anim.finish_left_in, R.anim.finish_left_out);
    }

    //活动签到发出请求
    private void sendSignedInfoReq() {
        // When offline, no request is made: a toast is shown and the screen closes.
        if (isConnNet(this)) {
            String params = initParams(userId, "android");
            RetrofitManager.getInstance().getPublicApiService().sendSignedInfoReq(SignLogicUtils.setHeaders(params), params)
                    .compose(TransformUtils.<JSONObject>defaultSchedulers())
                    .subscribe(new Subscriber<JSONObject>() {
                        @Override
                        public void onStart() {
                            // The loading dialog opened here is dismissed in onCompleted or
                            // onError.
                            showLoadingDialog("正在签到中...");
                        }

                        @Override
                        public void onCompleted() {
                            dismissLoadingDialog();
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A transport error opens the result page with flag "200". That is the
                            // same flag used for status "200", status "-100" and a null reply.
                            showSignin("200");
                            dismissLoadingDialog();
                        }

                        @Override
                        public void onNext(JSONObject result) {
                            // When sendSecretBroadcast returns true, no result page is opened and
                            // the activity is not finished here, though onCompleted still closes
                            // the dialog.
                            if (!SignLogicUtils.sendSecretBroadcast(result)) {
                                if (result != null) {
                                    String code = result.optString("status");
                                    // Statuses "100", "200" and "300" are forwarded as the flag.
                                    // "400" means the scanned code is not a sign-in code, and any
                                    // other status is reported as a network problem.
                                    if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
                                        showSignin("100");
                                    } else if (!StringHelper.isNullOrEmpty(code) && code.equals("200")) {
                                        showSignin("200");
                                    } else if (!StringHelper.isNullOrEmpty(code) && code.equals("300")) {
                                        showSignin("300");
                                    } else if (!StringHelper.isNullOrEmpty(code) && code.equals("400")) {
                                        showToast("二维码错误~请扫描签到二维码");
                                        finishactivity();
                                    } else if (!StringHelper.isNullOrEmpty(code) && code.equals("-100")) {
                                        showSignin("200");
                                    } else {
                                        showToast("亲~网络不是很给力~请检查您的网络");
                                        finishactivity();
                                    }
                                } else {
                                    showSignin("200");
                                }
                            }
                        }
                    });
        } else {
            showToast("亲~网络不是很给力~请检查您的网络");
            finishactivity();
        }
    }

    private String initParams(String userId, String mobileType) {
        JSONObject object = new JSONObject();
        try {
            object.put("userId", userId);
            // timeParam is the full scanned text, which the callback sets before calling this.
            object.put("timeParam", timeParam);
            object.put("mobileType", mobileType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    private void showSignin(String flag) {
        Intent numintent = new Intent(this, BrowserActivity.class);
        // Example: promotionID "15", userId "u1" and flag "100" give WEB_BASE_URL followed by
        // h5/h5_showSignUp.action?promotionID=15&userID=u1&flag=100.
        numintent.putExtra("httpUrl", Constants.WEB_BASE_URL + "h5/h5_showSignUp.action?promotionID=" + promotionID + "&userID=" + userId + "&flag=" + flag);
        numintent.putExtra("linkTitle", "签到结果");
        startActivity(numintent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        // Closes the scanner once the result page has been started.
        finishactivity();
    }
}
