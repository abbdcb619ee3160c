/*
 * Shows and edits the signed-in user's profile: avatar, name, phone, sex, birth date, area, town
 * and organisation. Values start out loaded from the "settings" shared preferences and are drawn
 * into the form, together with a completeness percentage. Saving posts name, sex and birth date as
 * signed JSON. The avatar flow runs as a chain of activity results: a chooser dialog, then camera
 * or gallery, then a square crop, then a Base64 upload. Each successful server reply writes the
 * new values back to the same preferences and to the chat profile manager, then recomputes the
 * percentage.
 */
package com.alvotia.dlpartyun.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.chatuidemo.db.UserDao;
import com.umeng.analytics.MobclickAgent;
import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.base.BaseActivity;
import com.alvotia.dlpartyun.http.RetrofitManager;
import com.alvotia.dlpartyun.http.TransformUtils;
import com.alvotia.dlpartyun.sign.SignLogicUtils;
import com.alvotia.dlpartyun.widget.glide.GlideCircleTransform;
import com.alvotia.dlpartyun.widget.time.JudgeDate;
import com.alvotia.dlpartyun.widget.time.ScreenInfo;
import com.alvotia.dlpartyun.widget.time.WheelMain;
import com.alvotia.dlpartyun.widget.utils.Constants;
import com.alvotia.dlpartyun.widget.utils.StringHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

public class MyInfosActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read from preferences in onCreate and sent with both the profile and the avatar requests.
     */
    private String userId = "";//用户id
    private String areaId;

    private ImageView myinfos_head;//头像
    private EditText myinfos_nickname;//用户姓名
    private EditText myinfos_userphone;//用户电话
    private View view_userarea;//县区
    private TextView tv_userarea_view;//县区目录view
    private TextView tv_userarea;//县区
    private View view_sex;//性别
    private TextView tv_sex_view;//性别目录view
    private TextView tv_sex;//性别
    private View view_time;//时间
    private TextView tv_time_view;//时间目录view
    private TextView tv_time;//时间
    private Button btn_submit;//提交

    Dialog dialogBuy;
    private View view_usertownNames;//所属乡镇
    private TextView tv_usertowns;//所属乡镇
    private View view_usertown;//所属村/社区
    private TextView tv_usertown_view;//所属村/社区
    private TextView tv_usertown;//所属村/社区
    private View view_userbranch;//所属组织
    private TextView tv_userbranch_view;//所属组织
    private TextView tv_userbranch;//所属组织
    private TextView tv_prf;//资料完善度

    /**
     * Scratch list that setPrf rebuilds on each call; only its size is used.
     */
    private ArrayList<String> prfList = new ArrayList<String>();
    private String userPhoto = "";
    private String nickname = "";
    private String userPhone = "";
    private String gender = "";
    /**
     * Same pattern as the one JudgeDate checks against in onlickTime, so a shown birth date can be
     * parsed back into the picker.
     */
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private String birthDate = "";
    WheelMain wheelMain;
    private Bitmap photo;
    // 添加照片
    private String[] text = {"现在去拍照", "手机里选择"};
    /**
     * Parallel to text: index 0 is the camera entry and index 1 the gallery entry, matching the
     * positions handled in getGridViewClick.
     */
    private int[] gridImage = {R.drawable.camera, R.drawable.photo_pick};
    AlertDialog.Builder builder;
    private GridView dialogGrid = null;
    private AlertDialog dialog = null;
    /**
     * Request codes that onActivityResult uses to tell the three steps of the avatar flow apart.
     */
    public static final int PHOTOHRAPH = 11;// 拍照
    public static final int PHOTOZOOM = 21;// 相册
    public static final int PHOTORESOULT = 31;// 结果
    public static final String IMAGE_UNSPECIFIED = "image/*";
    private String userPhotourl = "";
    /**
     * Five profile values counted by setPrf; it is rebuilt after each successful save or upload so
     * the percentage uses the current values.
     */
    String strs[] = {};
    private String userarea = "";
    private View takePhoto_layout;
    String customerId = "";
    private String townId = "";
    private String townName = "";
    private String townIds = "";
    private String townNames = "";
    private Map<String, String> mapName = new HashMap<String, String>();
    private Map<String, String> maptownId = new HashMap<String, String>();
    private UserDao userDao = null;
    private String branchId = "";
    private String branchName = "";
    private Map<String, String> mapBranchName = new HashMap<String, String>();
    private Map<String, String> mapBranchId = new HashMap<String, String>();

    /**
     * Loads every cached profile value before the views are built, since initView reads these
     * fields to fill the form.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myinfos);
        // All keys live in the "settings" preference file; the save callbacks write username, sex,
        // birthDate and userPhoto back under the same keys.
        userId = getStringSharePreferences("settings", "userid");
        nickname = getStringSharePreferences("settings", "username");
        userPhone = getStringSharePreferences("settings", "userPhone");
        userarea = getStringSharePreferences("settings", "AreaName");
        userPhotourl = getStringSharePreferences("settings", "userPhoto");
        birthDate = getStringSharePreferences("settings", "birthDate");
        gender = getStringSharePreferences("settings", "sex");
        customerId = getStringSharePreferences("settings", "customerId");
        townName = getStringSharePreferences("settings", "townName");
        branchName = getStringSharePreferences("settings", "partyName");
        townId = getStringSharePreferences("settings", "townId");
        townNames = getStringSharePreferences("settings", "townNames");
        townIds = getStringSharePreferences("settings", "townIds");

        // The top bar is set up first; initView then binds the form and fills it from the fields
        // loaded above.
        initTopBar();
        initView();
    }

    /**
     * Binds the views, wires the clickable rows and fills each row from the cached values,
     * switching between a placeholder view and a value view depending on whether the value is
     * empty.
     */
    private void initView() {
        takePhoto_layout = findViewById(R.id.takePhoto_layout);
        myinfos_head = (ImageView) findViewById(R.id.myinfos_head);
        tv_prf = (TextView) findViewById(R.id.tv_prf);
        myinfos_nickname = (EditText) findViewById(R.id.myinfos_nickname);
        myinfos_userphone = (EditText) findViewById(R.id.myinfos_userphone);
        // The phone is only shown here; the saved phone is the cached userPhone field, not this
        // box's text.
        myinfos_userphone.setText("" + userPhone);
        view_userarea = findViewById(R.id.view_userarea);
        tv_userarea_view = (TextView) findViewById(R.id.tv_userarea_view);
        tv_userarea = (TextView) findViewById(R.id.tv_userarea);
        view_sex = findViewById(R.id.view_sex);
        tv_sex_view = (TextView) findViewById(R.id.tv_sex_view);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        view_time = findViewById(R.id.view_time);
        tv_time_view = (TextView) findViewById(R.id.tv_time_view);
        tv_time = (TextView) findViewById(R.id.tv_time);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        view_usertownNames = findViewById(R.id.view_usertownNames);
        tv_usertowns = (TextView) findViewById(R.id.tv_usertowns);

        // Only avatar, birth date, sex and submit get click handlers; area, town and organisation
        // are display-only.
        takePhoto_layout.setOnClickListener(this);
        view_time.setOnClickListener(this);
        view_sex.setOnClickListener(this);
        btn_submit.setOnClickListener(this);

        // Loads the cached avatar URL into the head image with a circular crop.
        Constants.setUserRoundPhoto(this, myinfos_head, userPhotourl, new GlideCircleTransform(this));
        myinfos_nickname.setText(nickname);

        // Sex is stored as "1" for male and "0" for female; any other non-empty value leaves the
        // value view showing with no text.
        if (StringHelper.isNullOrEmpty(gender)) {//性别
            tv_sex_view.setVisibility(View.VISIBLE);
            tv_sex.setVisibility(View.GONE);
            tv_sex.setText("");
        } else {
            tv_sex_view.setVisibility(View.GONE);
            tv_sex.setVisibility(View.VISIBLE);
            if (gender.equals("1")) {
                tv_sex.setText("男");
            } else if (gender.equals("0")) {
                tv_sex.setText("女");
            }
        }

        if (!StringHelper.isNullOrEmpty(birthDate)) {//时间
            tv_time_view.setVisibility(View.GONE);
            tv_time.setVisibility(View.VISIBLE);
            tv_time.setText(birthDate);
        } else {
            tv_time_view.setVisibility(View.VISIBLE);
            tv_time.setVisibility(View.GONE);
        }

        if (!StringHelper.isNullOrEmpty(userarea)) {//区县
            tv_userarea_view.setVisibility(View.GONE);
            tv_userarea.setVisibility(View.VISIBLE);
            tv_userarea.setText(userarea);
        } else {
            tv_userarea_view.setVisibility(View.VISIBLE);
            tv_userarea.setVisibility(View.GONE);
        }

        // Order here is phone, photo, birth date, sex, name; setPrf only counts how many are
        // non-empty, so the order does not matter.
        strs = new String[]{userPhone, userPhotourl, birthDate, gender, nickname};
        setPrf();

        view_usertown = findViewById(R.id.view_usertown);
        tv_usertown_view = (TextView) findViewById(R.id.tv_usertown_view);
        tv_usertown = (TextView) findViewById(R.id.tv_usertown);
        // Town and organisation rows always show their value view, even when the cached name is
        // empty.
        tv_usertown_view.setVisibility(View.GONE);
        tv_usertown.setVisibility(View.VISIBLE);
        tv_usertown.setText(townName);

        view_userbranch = findViewById(R.id.view_userbranch);
        tv_userbranch_view = (TextView) findViewById(R.id.tv_userbranch_view);
        tv_userbranch = (TextView) findViewById(R.id.tv_userbranch);
        tv_userbranch_view.setVisibility(View.GONE);
        tv_userbranch.setVisibility(View.VISIBLE);
        tv_userbranch.setText(branchName);

        // The extra towns row is hidden entirely when no town list is cached.
        if (StringHelper.isNullOrEmpty(townNames)) {
            view_usertownNames.setVisibility(View.GONE);
            tv_usertowns.setText("");
        } else {
            view_usertownNames.setVisibility(View.VISIBLE);
            tv_usertowns.setText(townNames);
        }
    }

    /**
     * 设置资料完成度
     */
    private void setPrf() {
        // Clears and refills prfList from strs, so repeated calls never accumulate entries.
        if (prfList.size() > 0) {
            prfList.clear();
        }
        for (int i = 0; i < strs.length; i++) {
            if (!StringHelper.isNullOrEmpty(strs[i])) {
                prfList.add(strs[i]);
            }
        }
        // Each of the five values is worth 20 points; for example, phone, name and photo set with
        // sex and birth date empty gives 3 × 20 = "资料完善度-60%".
        tv_prf.setText("资料完善度-" + (prfList.size() * 20) + "%");
    }

    /**
     * Puts the screen title in the shared top bar and shows a right-hand text button that opens
     * the password change screen.
     */
    private void initTopBar() {
        TextView title = (TextView) findViewById(R.id.public_topTv);
        title.setText("个人中心");
        TextView topRight = (TextView) findViewById(R.id.public_topTvRight);
        topRight.setVisibility(View.VISIBLE);
        topRight.setText("修改密码");
        topRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(ChangePasswordActivity.class);
            }
        });
    }

    public void finishActivity(View view) {
        finishactivity();
    }

    @Override
    public void onClick(View v) {
        // Routes the four wired rows; any other id falls through without action.
        switch (v.getId()) {
            case R.id.takePhoto_layout://头像
                /** 添加照片*/
                AddPicture();
                break;
            case R.id.view_time://时间
                onlickTime(tv_time, false);
                break;
            case R.id.view_sex://性别
                // The dialog is rebuilt on each open, so its selected option reflects the current
                // gender field, including a choice made but not yet saved.
                initBuyDialog(gender);
                dialogBuy.show();
                break;
            case R.id.btn_submit://保存
                checkInfo();
                break;
        }
    }

    /**
     * 检查信息
     */
    private void checkInfo() {
        // Gathers the form just before sending; sex is not read here because the sex dialog
        // already writes the gender field directly.
        nickname = myinfos_nickname.getText().toString().trim();
        // Reads the shown text; when no date has been picked this is the cached birthDate that
        // initView put there, or empty.
        birthDate = tv_time.getText().toString().trim();
        // A blank name falls back to the phone number, so the server always receives some name
        // when a phone is cached.
        if (StringHelper.isNullOrEmpty(nickname)) {
            nickname = userPhone;
        }
        // Both ids are cleared right before the request, so the profile request always sends empty
        // townId and villageId.
        townId = "";
        branchId = "";
        sendPerfectUserInfoReq();
    }

    /**
     * 提交修改的个人信息
     */
    private void sendPerfectUserInfoReq() {
        // Without a connection no request is made and only a toast is shown.
        if (isConnNet(this)) {
            // The same JSON string is signed into the headers and sent as the body, so it must not
            // change between the two uses.
            String json = initParams(userId, nickname, gender, birthDate, "android");
            RetrofitManager.getInstance().getPublicApiService()
                    .sendPerfectUserInfoReq(SignLogicUtils.setHeaders(json), json)
                    .compose(TransformUtils.defaultSchedulers())
                    .subscribe(new Subscriber<JSONObject>() {
                        @Override
                        public void onStart() {
                            showLoadingDialog("正在提交...");
                        }

                        @Override
                        public void onCompleted() {
                            dismissLoadingDialog();
                        }

                        @Override
                        public void onError(Throwable e) {
                            dismissLoadingDialog();
                            showToast("修改失败");
                        }

                        @Override
                        public void onNext(JSONObject result) {
                            // Returns early when the signing helper reports that it handled this
                            // reply itself, so no toast or preference write happens.
                            if (SignLogicUtils.sendSecretBroadcast(result)) {
                                return;
                            }
                            if (result != null) {
                                String code = result.optString("status");
                                // Only status "100" counts as success; "200", "-100", any other
                                // code and a null body all end in the same failure toast.
                                if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {//成功
                                    showToast("修改成功");
                                    setStringSharedPreferences("settings", "username", nickname);//修改本地的用户姓名
                                    setStringSharedPreferences("settings", "sex", gender);//修改本地的用户性别
                                    setStringSharedPreferences("settings", "birthDate", birthDate);//修改本地的用户生日
                                    // Rebuilt from the values just sent so the percentage reflects
                                    // the saved profile.
                                    strs = new String[]{userPhone, userPhotourl, birthDate, gender, nickname};
                                    setPrf();
                                    // Keeps the chat module's nickname in step with the saved
                                    // name.
                                    DemoHelper.getInstance().getUserProfileManager().setCurrentUserNick(nickname);
                                } else if (!StringHelper.isNullOrEmpty(code) && code.equals("200")) {
                                    showToast("修改失败");
                                } else if (!StringHelper.isNullOrEmpty(code) && code.equals("-100")) {
                                    showToast("修改失败");
                                } else {
                                    showToast("修改失败");
                                }
                            } else {
                                showToast("修改失败");
                            }
                        }
                    });
        } else {
            showToast("网络异常了~请检查您的网络");
        }
    }

    /**
     * Builds the profile body; province, city and area are always sent empty, and customerId comes
     * from a string resource rather than the cached customerId field.
     */
    private String initParams(String userId, String nickname,
                              String gender, String birthDate, String mobileType) {
        JSONObject jobj = new JSONObject();
        try {
            // Uses the versionIdentifiers resource under the key customerId; the avatar request
            // sends the same resource under its own key name.
            jobj.put("customerId", getResources().getString(R.string.versionIdentifiers));
            jobj.put("userId", userId);
            jobj.put("userName", nickname);
            jobj.put("userPhone", userPhone);
            jobj.put("sex", gender);
            jobj.put("birthDate", birthDate);
            jobj.put("provinceId", "");
            jobj.put("cityId", "");
            jobj.put("areaId", "");
            jobj.put("townId", townId);
            jobj.put("villageId", branchId);
            jobj.put("mobileType", mobileType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jobj.toString();
    }

    /**
     * Shows a full-width, non-cancellable sex picker; choosing an option is the only way to close
     * it, and it sets gender and the sex row at the same time.
     */
    private void initBuyDialog(String str) {
        LayoutInflater inflater = LayoutInflater.from(this);
        // A fresh view is inflated on each call and replaces the content of the reused Dialog, so
        // old listeners are dropped.
        final View dialogBuyView = inflater.inflate(R.layout.dialog_sex, null, false);
        // The Dialog itself is created once and kept in dialogBuy; later calls reuse it.
        if (dialogBuy == null) {
            dialogBuy = new Dialog(this, R.style.dialog);
        }
        dialogBuy.setContentView(dialogBuyView);
        dialogBuy.setCancelable(false);
        dialogBuy.setCanceledOnTouchOutside(false);

        // Widens the dialog window to the full display width.
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        WindowManager.LayoutParams p = dialogBuy.getWindow().getAttributes();  //获取对话框当前的参数值
        p.width = d.getWidth();    //宽度设置为屏幕的宽度
        dialogBuy.getWindow().setAttributes(p);     //设置生效

        final TextView sex_nan = (TextView) dialogBuyView.findViewById(R.id.sex_nan);
        final TextView sex_nv = (TextView) dialogBuyView.findViewById(R.id.sex_nv);

        // Marks the current choice as selected; with an empty or unknown gender neither option is
        // marked.
        if (!StringHelper.isNullOrEmpty(gender)) {
            if (gender.equals("1")) {
                sex_nan.setSelected(true);
            } else if (gender.equals("0")) {
                sex_nv.setSelected(true);
            }
        }

        // Male writes "1" and female writes "0", matching the mapping in initView and the value
        // sent in initParams.
        sex_nan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gender = "1";
                tv_sex_view.setVisibility(View.GONE);
                tv_sex.setVisibility(View.VISIBLE);
                tv_sex.setText("男");
                dialogBuy.dismiss();
            }
        });
        sex_nv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gender = "0";
                tv_sex_view.setVisibility(View.GONE);
                tv_sex.setVisibility(View.VISIBLE);
                tv_sex.setText("女");
                dialogBuy.dismiss();
            }
        });
    }


    /**
     * 选择时间
     */
    private void onlickTime(final TextView tv, final boolean isdate) {
        // Opens a wheel picker seeded from the date in tv and writes the chosen value back into tv
        // on confirm. The only caller passes false, so wheels for year, month and day are used.
        LayoutInflater inflater = LayoutInflater.from(this);
        final View timepickerview = inflater.inflate(R.layout.timepicker, null);
        ScreenInfo screenInfo = new ScreenInfo(this);
        wheelMain = new WheelMain(isdate, timepickerview);
        // The wheel helper needs the screen height before its init call.
        wheelMain.screenheight = screenInfo.getHeight();
        String time = tv.getText().toString().trim();
        Calendar calendar = Calendar.getInstance();
        // Starts from today unless the current text matches yyyy-MM-dd; for example, an empty row
        // opens on the current date.
        if (JudgeDate.isDate(time, "yyyy-MM-dd")) {
            try {
                calendar.setTime(dateFormat.parse(time));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // MONTH from Calendar is zero-based, so March arrives as 2 and is passed to the wheel
        // helper unchanged.
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);

        // With isdate true the wheels also get hour and minute; otherwise only the date is passed.
        if (isdate) {
            wheelMain.initDateTimePicker(year, month, day, hour, min);
        } else {
            wheelMain.initDateTimePicker(year, month, day);
        }
        new AlertDialog.Builder(this)
                .setTitle("选择时间")
                .setView(timepickerview)
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                tv_time_view.setVisibility(View.GONE);
                                tv_time.setVisibility(View.VISIBLE);
                                // Writes the picked value into the row but saves nothing; the
                                // value is only sent when submit is pressed and checkInfo reads
                                // it.
                                tv.setText(wheelMain.getTime());
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }

    /**
     * 添加照片
     */
    public void AddPicture() {
        // Shows a two-item grid (camera, gallery) in an alert dialog; picking an item starts the
        // first step of the avatar chain.
        View view = LayoutInflater.from(MyInfosActivity.this).inflate(
                R.layout.add_picture_dialog_content, null);
        dialogGrid = (GridView) view.findViewById(R.id.add_picture_grid);
        dialogGrid.setAdapter(new MyAdapter());
        // The click listener uses the dialog field, which is only set a few lines below; this
        // works because a click can only arrive after show() has run.
        getGridViewClick();
        builder = new AlertDialog.Builder(MyInfosActivity.this);
        builder.setTitle("添加照片").setView(view)
                .setInverseBackgroundForced(true);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create();
        // show() returns the shown dialog, which is kept so the grid click can cancel it.
        dialog = builder.show();
    }

    /**
     * Sends the picked or captured image to the system crop action for a 1:1 square sized 200×200;
     * the result returns as PHOTORESOULT.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        // Asks for the cropped bitmap inline in the result extras under "data", which
        // onActivityResult reads.
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTORESOULT);
    }

    /**
     * 将图片转成Base64字符串
     */
    private String getBitmapStrBase64(Bitmap bit) {
        // Returns the bitmap as a PNG in Base64, or "" if compressing or encoding throws.
        String strBase = "";
        try {
            ByteArrayOutputStream bStream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 has no effect on the output size.
            bit.compress(Bitmap.CompressFormat.PNG, 100, bStream);
            byte[] bytes = bStream.toByteArray();
            bStream.close();
            // DEFAULT flags add line breaks to the output; the string is sent as is in the JSON
            // body.
            strBase = Base64.encodeToString(bytes, Base64.DEFAULT);
            if (StringHelper.isNullOrEmpty(strBase)) {
                strBase = "";
            }
        } catch (Exception e) {
            strBase = "";
        }
        return strBase;
    }

    public void getGridViewClick() {
        // Position 0 opens the camera and position 1 opens the gallery, following the order of
        // text and gridImage.
        dialogGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                switch (position) {
                    case 0:
                        dialog.cancel();
                        System.out.println("0");
                        // The camera writes its file to external storage, so it is only started
                        // when that storage is mounted.
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            doTakePhoto();// 用户点击了从照相机获取
                        } else {
                            showToast("请检查是否安装了SD卡");
                        }
                        break;
                    case 1:
                        dialog.cancel();
                        doPickPhotoFromGallery();// 从相册中去获取
                        break;
                }
            }
        });
    }

    /**
     * 拍照获取图片
     */
    protected void doTakePhoto() {
        // Asks the camera to save the full photo to temp.png at the external storage root;
        // onActivityResult later reads the same path.
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // 下面这句指定调用相机拍照后的照片存储的路径
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
                    "temp.png")));
            // A missing camera app raises ActivityNotFoundException, which ends in a toast instead
            // of a crash.
            startActivityForResult(intent, PHOTOHRAPH);
        } catch (ActivityNotFoundException e) {
            showToast("没有发选择的照片");
        }

    }

    /**
     * 从相册中获取照片上传
     */
    protected void doPickPhotoFromGallery() {
        try {
            // Opens a picker over external images; the chosen image URI comes back as PHOTOZOOM.
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
            startActivityForResult(intent, PHOTOZOOM);
        } catch (ActivityNotFoundException e) {
            showToast("没有发现相册");
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera result is handled before the null check because a capture sent to a file may
        // come back without an Intent; the photo is read from the file path instead.
        if (requestCode == PHOTOHRAPH && resultCode == RESULT_OK) {
            // 拍照保存的文件在存储卡根目录下
            File picture = new File(Environment.getExternalStorageDirectory()
                    + "/temp.png");
            startPhotoZoom(Uri.fromFile(picture));
        }

        // Past this point the gallery and crop steps both need data, so a missing Intent, such as
        // one from a cancel, ends here.
        if (data == null) {
            return;
        }
        // The gallery result goes straight to cropping; resultCode is not checked for this step.
        if (requestCode == PHOTOZOOM) {
            startPhotoZoom(data.getData());
        }
        // The crop result carries the 200×200 bitmap; when it is present, the upload starts.
        if (requestCode == PHOTORESOULT) {
            Bundle extras = data.getExtras();
            // Both checks are needed, since a crop may return extras without a bitmap.
            if (extras != null && extras.getParcelable("data") != null) {
                photo = extras.getParcelable("data");
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                photo.compress(Bitmap.CompressFormat.PNG, 100, stream);
                sendUserPhotoReq();
            }
        }

    }

    /**
     * 用户修改图片
     */
    private void sendUserPhotoReq() {
        // Encodes the last cropped bitmap and posts it; on status "100" the server's returned URL
        // becomes the new avatar everywhere.
        if (isConnNet(this)) {
            // The photo field is set in onActivityResult before this runs; the upload always
            // encodes the latest crop.
            userPhoto = getBitmapStrBase64(photo);
            String json = initUserPhotoParams(userId, userPhoto, "android");
            RetrofitManager.getInstance().getPublicApiService()
                    .sendUserPhotoReq(SignLogicUtils.setHeaders(json), json)
                    .compose(TransformUtils.defaultSchedulers())
                    .subscribe(new Subscriber<JSONObject>() {
                        @Override
                        public void onStart() {
                            showLoadingDialog("正在上传中...");
                        }

                        @Override
                        public void onCompleted() {
                            dismissLoadingDialog();
                        }

                        @Override
                        public void onError(Throwable e) {
                            dismissLoadingDialog();
                            showToast("修改失败");
                        }

                        @Override
                        public void onNext(JSONObject result) {
                            if (SignLogicUtils.sendSecretBroadcast(result)) {
                                return;
                            }
                            if (result != null) {
                                String code = result.optString("status");
                                if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {//成功
                                    // The new URL is taken from the reply, not built locally; an
                                    // empty value would still be stored and shown.
                                    userPhotourl = result.optString("userPhotourl");
                                    showToast("上传成功");
                                    Constants.setUserRoundPhoto(MyInfosActivity.this, myinfos_head, userPhotourl, new GlideCircleTransform(MyInfosActivity.this));
                                    setStringSharedPreferences("settings", "userPhoto", userPhotourl);//修改本地的用户头像
                                    // Refreshes the percentage so a first avatar adds 20 points.
                                    strs = new String[]{userPhone, userPhotourl, birthDate, gender, nickname};
                                    setPrf();
                                    DemoHelper.getInstance().getUserProfileManager().setCurrentUserAvatar(userPhotourl);
                                } else if (!StringHelper.isNullOrEmpty(code) && code.equals("200")) {
                                    showToast("修改失败");
                                } else if (!StringHelper.isNullOrEmpty(code) && code.equals("-100")) {
                                    showToast("修改失败");
                                } else {
                                    showToast("修改失败");
                                }
                            } else {
                                showToast("修改失败");
                            }
                        }
                    });
        } else {
            showToast("网络异常了~请检查您的网络");
        }
    }

    /**
     * Builds the avatar body with the Base64 image and the versionIdentifiers resource; like
     * initParams, a JSONException leaves fields out instead of failing.
     */
    private String initUserPhotoParams(String userId, String userPhotos, String mobileType) {
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("userId", userId);
            jobj.put("userPhoto", userPhotos);
            jobj.put("versionIdentifiers", getResources().getString(R.string.versionIdentifiers));
            jobj.put("mobileType", mobileType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jobj.toString();
    }

    /**
     * Feeds the chooser grid, one cell per entry in gridImage, with the matching label from text.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The count comes from gridImage, so text must have at least as many entries.
            return gridImage.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(MyInfosActivity.this);
            // Inflates a cell only when no recycled view is given, then rebinds the image and
            // label each time.
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.add_picture_dialog_layout, null);
            }
            ImageView gv_image = (ImageView) convertView
                    .findViewById(R.id.gv_image);
            TextView gv_tv = (TextView) convertView.findViewById(R.id.gv_tv);
            // The icon is set as the background, not as the image source.
            gv_image.setBackgroundResource(gridImage[position]);
            gv_tv.setText(text[position]);
            return convertView;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the start of this page and the resume to the analytics agent; onPause sends the
        // matching end calls.
        MobclickAgent.onPageStart("我的信息");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the page record with the same name that onResume used, so the two calls pair up.
        MobclickAgent.onPageEnd("我的信息");
        MobclickAgent.onPause(this);
    }
}
