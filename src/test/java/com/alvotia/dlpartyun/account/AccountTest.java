/*
 * Exercises the account screens end to end against AppTest's backend: each test starts a screen,
 * types into its fields, taps buttons and then reads toasts, field errors, dialogs or the next
 * started intent. Small static helpers wrap finding, typing, clicking and reading errors, so tests
 * read as a user's steps. Checks the app makes on the click itself are asserted at once, while
 * results that need a backend answer are waited for with idleUntil. The sent SMS code is read from
 * the screen's private field by reflection.
 */
package com.alvotia.dlpartyun.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.alvotia.dlpartyun.AppTest;
import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.activity.ChangePasswordActivity;
import com.alvotia.dlpartyun.activity.FeedbackActivity;
import com.alvotia.dlpartyun.activity.FindPasswordActivity;
import com.alvotia.dlpartyun.activity.FragmentActivity;
import com.alvotia.dlpartyun.activity.LoginActivity;
import com.alvotia.dlpartyun.activity.MainActivity;
import com.alvotia.dlpartyun.activity.MyInfosActivity;
import com.alvotia.dlpartyun.activity.RegisterActivity;
import com.alvotia.dlpartyun.activity.SettingActivity;
import com.alvotia.dlpartyun.service.UpdateService;
import com.alvotia.dlpartyun.widget.time.WheelView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The account: register, reset, ID-card login and binding, password, profile, feedback, settings. */
public class AccountTest extends AppTest {

    /** The code the app sent by SMS (the user reads it on the phone). */
    static int smsCode(Object screen) {
        // getDeclaredField looks only at the object's own class, so the object passed must be the
        // class that declares versionCode; that is why the binding test passes the fragment rather
        // than its host.
        try {
            Field f = screen.getClass().getDeclaredField("versionCode");
            f.setAccessible(true);
            // Tests poll this until it is over 99999, that is until a code of at least six digits
            // has been stored.
            return f.getInt(screen);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static EditText field(Activity screen, int id) {
        return screen.findViewById(id);
    }

    static String error(Activity screen, int id) {
        // Null when the field has no error, so assertEquals against an expected message fails with
        // a clear message instead of throwing.
        CharSequence error = field(screen, id).getError();
        return error == null ? null : error.toString();
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    static String dialogText(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static Intent cardLogin() {
        // The title extra is the string resource id itself, an int; the card-login test checks
        // that the host shows that text as its title.
        return new Intent(app(), FragmentActivity.class).putExtra("title", R.string.card_login);
    }

    static void asksForCode(Activity screen, String phone) {
        // Register, reset and the binding fragment use these same view ids, so one helper serves
        // every screen that sends a code.
        field(screen, R.id.edittext_login_username).setText(phone);
        click(screen, R.id.btn_get_verification_code);
    }

    @Test
    public void registerRefusesATakenPhoneAndAWrongCodeThenTheNewPhoneLogsIn() {
        // 13800000001 is a seed user, so asking for a code to it is refused with a dialog instead
        // of a code.
        RegisterActivity register = start(RegisterActivity.class);
        asksForCode(register, "13800000001");
        // The taken-phone answer comes from the backend on another thread, so this waits until the
        // dialog is actually showing before reading it.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog taken = ShadowDialog.getLatestDialog();
        assertEquals("手机号已经被注册\n快去找回密码吧！", dialogText(taken, R.id.dialog_dec));
        // The dialog's cancel button sends the user on to the forgotten-password screen, checked
        // by the started intent's class name.
        taken.findViewById(R.id.btn_dialog_cancel).performClick();
        assertEquals(FindPasswordActivity.class.getName(), idleUntilStarted().getComponent().getClassName());

        register = start(RegisterActivity.class);
        // register is reassigned above and cannot be captured by the lambda; this effectively
        // final copy can.
        RegisterActivity screen = register;
        asksForCode(register, "13900000009");
        idleUntil(() -> smsCode(screen) > 99999);
        // Types a code certain to differ from the real one: if the sent code is 123456, 654321 is
        // typed, otherwise 123456.
        field(register, R.id.edittext_version_code).setText(smsCode(register) == 123456 ? "654321" : "123456");
        field(register, R.id.edittext_login_password).setText("abc123");
        click(register, R.id.btn_register);
        // Read without idling, so the mismatch is reported during the click itself.
        assertEquals("抱歉，输入的验证码过期或不正确", ShadowToast.getTextOfLatestToast());

        field(register, R.id.edittext_version_code).setText(String.valueOf(smsCode(register)));
        click(register, R.id.btn_register);
        idleUntilToast("恭喜您！注册成功~");
        assertEquals(LoginActivity.class.getName(), idleUntilStarted().getComponent().getClassName());
        // Registration stores the new phone in the settings before the login screen opens.
        assertEquals("13900000009", settings().getString("userPhone", ""));
        loginAs("13900000009", "abc123");
        // A non-empty userid after logging in shows the backend accepted the new account and its
        // password.
        assertFalse(settings().getString("userid", "").isEmpty());
    }

    @Test
    public void registerChecksItsFieldsInOrderAndTheAgreementGatesTheButton() {
        RegisterActivity register = start(RegisterActivity.class);
        // Ten digits fail the length check, shown as a field error; eleven digits starting with 2
        // pass the length check but fail the format check, shown as a toast.
        asksForCode(register, "1390000000");
        assertEquals("手机号必须为11位数字", error(register, R.id.edittext_login_username));
        asksForCode(register, "23900000000");
        assertEquals("抱歉，您输入的手机号格式不正确", ShadowToast.getTextOfLatestToast());

        // The register button's checks are met one at a time here: empty phone, then a missing
        // code, then a code that matches nothing sent.
        field(register, R.id.edittext_login_username).setText("");
        click(register, R.id.btn_register);
        assertEquals("请输入手机号", error(register, R.id.edittext_login_username));
        field(register, R.id.edittext_login_username).setText("13900000009");
        click(register, R.id.btn_register);
        assertEquals("抱歉，请输入验证码", error(register, R.id.edittext_version_code));
        // no code was sent yet, so any typed code is wrong
        field(register, R.id.edittext_version_code).setText("123456");
        click(register, R.id.btn_register);
        assertEquals("抱歉，输入的验证码过期或不正确", error(register, R.id.edittext_version_code));

        // The agreement box starts checked: the first tap disables the register button and the
        // second enables it again.
        register.findViewById(R.id.checkbox).performClick();
        assertFalse(register.findViewById(R.id.btn_register).isEnabled());
        register.findViewById(R.id.checkbox).performClick();
        assertTrue(register.findViewById(R.id.btn_register).isEnabled());
        click(register, R.id.textview_agreement);
        assertEquals("com.alvotia.dlpartyun.activity.AgreementActivity", idleUntilStarted().getComponent().getClassName());
    }

    @Test
    public void forgottenPasswordRefusesAnUnknownPhoneAndTheNewPasswordLogsIn() {
        // 13911111111 is not a seed user, so the backend refuses it and the code button is
        // relabelled for another try.
        FindPasswordActivity reset = start(FindPasswordActivity.class);
        asksForCode(reset, "13911111111");
        idleUntilToast("您输入的手机号不存在~");
        assertEquals("重新获取", text(reset, R.id.btn_get_verification_code));

        asksForCode(reset, "13800000002");
        // 13800000002 is a seed user, so this time a code is sent and stored on the screen.
        idleUntil(() -> smsCode(reset) > 99999);
        field(reset, R.id.edittext_version_code).setText(String.valueOf(smsCode(reset)));
        // Five characters fail the 6-to-16 length rule even with a valid code; the eight
        // characters below pass.
        field(reset, R.id.edittext_login_password).setText("12345");
        click(reset, R.id.btn_submit);
        assertEquals("请输入6到16位密码", error(reset, R.id.edittext_login_password));
        field(reset, R.id.edittext_login_password).setText("newpass1");
        click(reset, R.id.btn_submit);
        idleUntilToast("重置密码成功~");
        assertEquals(LoginActivity.class.getName(), idleUntilStarted().getComponent().getClassName());

        loginAs("13800000002", "newpass1");
        // Seed phone 13800000002 belongs to user u2, so the new password reaches the same account.
        assertEquals("u2", settings().getString("userid", ""));
    }

    @Test
    public void forgottenPasswordCodeHoldsOnlyForThePhoneItWasSentTo() {
        // The code is sent for 13800000002, then the phone is changed to 13800000003 before
        // submitting, so the correct code is refused for the other number.
        FindPasswordActivity reset = start(FindPasswordActivity.class);
        asksForCode(reset, "13800000002");
        idleUntil(() -> smsCode(reset) > 99999);
        field(reset, R.id.edittext_login_username).setText("13800000003");
        field(reset, R.id.edittext_version_code).setText(String.valueOf(smsCode(reset)));
        field(reset, R.id.edittext_login_password).setText("newpass1");
        click(reset, R.id.btn_submit);
        assertEquals("抱歉，输入的验证码过期或不正确", error(reset, R.id.edittext_version_code));
    }

    @Test
    public void cardLoginChecksTheNumberAndOpensHomeForAnAccountWithAPhone() {
        // Built from the intent so the title extra reaches the host.
        FragmentActivity host = start(cardLogin());
        assertEquals("一卡通登录", text(host, R.id.public_topTv));
        // This first ID number is refused by the app itself: its error is read right after the
        // click, with no idling.
        field(host, R.id.edittext_login_username).setText("210202198506120019");
        field(host, R.id.edittext_login_password).setText("123456");
        click(host, R.id.btn_login);
        assertEquals("输入的身份证号不合法", error(host, R.id.edittext_login_username));
        // A well-formed number the backend has no account for; that error arrives after the
        // request, hence idleUntil.
        field(host, R.id.edittext_login_username).setText("210202199001010010");
        click(host, R.id.btn_login);
        idleUntil(() -> "用户名不存在".equals(error(host, R.id.edittext_login_username)));
        // A known account with the wrong password puts the error on the password field rather than
        // the number field.
        field(host, R.id.edittext_login_username).setText("210202198506120018");
        field(host, R.id.edittext_login_password).setText("654321");
        click(host, R.id.btn_login);
        idleUntil(() -> "密码错误".equals(error(host, R.id.edittext_login_password)));

        field(host, R.id.edittext_login_password).setText("123456");
        click(host, R.id.btn_login);
        // The right password opens home directly because this account, u1, already has a phone,
        // which is stored in the settings.
        assertEquals(MainActivity.class.getName(), idleUntilStarted().getComponent().getClassName());
        assertEquals("u1", settings().getString("userid", ""));
        assertEquals("13800000001", settings().getString("userPhone", ""));
        assertTrue(host.isFinishing());
    }

    @Test
    public void cardLoginWithoutAPhoneBindsOneThenThePhoneLogsIn() {
        FragmentActivity host = start(cardLogin());
        field(host, R.id.edittext_login_username).setText("210204198807200030");
        field(host, R.id.edittext_login_password).setText("123456");
        click(host, R.id.btn_login);
        // This account has no phone, so the host swaps in the binding form; waiting for its button
        // shows the swap has happened.
        idleUntil(() -> host.findViewById(R.id.btn_binding) != null);
        assertEquals("绑定手机号", text(host, R.id.public_topTv));

        // A phone already bound to another account is refused with a toast.
        asksForCode(host, "13800000002");
        idleUntilToast("手机号已经被绑定");
        // The sent code lives on the fragment, found by its tag, not on the host activity.
        Object binding = host.getSupportFragmentManager().findFragmentByTag("BindingPhoneFragment");
        asksForCode(host, "13900000004");
        idleUntil(() -> smsCode(binding) > 99999);
        field(host, R.id.edittext_version_code).setText(String.valueOf(smsCode(binding)));
        click(host, R.id.btn_binding);
        idleUntilToast("恭喜您！绑定成功~");
        assertEquals(MainActivity.class.getName(), idleUntilStarted().getComponent().getClassName());
        assertEquals("13900000004", settings().getString("userPhone", ""));
        // Binding also stores the card account's password, so the newly bound phone logs in with
        // it.
        assertEquals("123456", settings().getString("password", ""));
        loginAs("13900000004", "123456");
        assertEquals("u4", settings().getString("userid", ""));
    }

    @Test
    public void changePasswordRefusesAWrongOldOneThenTheNewOneWorks() {
        loginAs("13800000002", "123456");
        ChangePasswordActivity change = start(ChangePasswordActivity.class);
        // The phone field is filled in from the logged-in user.
        assertEquals("13800000002", text(change, R.id.edittext_login_username));
        field(change, R.id.edittext_old_password).setText("000000");
        field(change, R.id.edittext_new_password).setText("changed9");
        click(change, R.id.btn_submit);
        idleUntilToast("原密码错误");
        // A refused old password is cleared from its field.
        assertEquals("", text(change, R.id.edittext_old_password));

        field(change, R.id.edittext_old_password).setText("123456");
        field(change, R.id.edittext_new_password).setText("changed9");
        click(change, R.id.btn_submit);
        idleUntilToast("修改成功");
        // A successful change logs the user out: the login screen opens and userid is emptied.
        assertEquals(LoginActivity.class.getName(), idleUntilStarted().getComponent().getClassName());
        assertEquals("", settings().getString("userid", ""));
        loginAs("13800000002", "changed9");
        assertEquals("u2", settings().getString("userid", ""));
    }

    @Test
    public void profileSavesNameSexAndBirthDateAndUploadsAPicture() {
        loginAs("13800000003", "123456");
        MyInfosActivity infos = start(MyInfosActivity.class);
        // Seed user 13800000003 starts with a complete profile and a stored birth date.
        assertEquals("资料完善度-100%", text(infos, R.id.tv_prf));
        assertEquals("1978-11-02", text(infos, R.id.tv_time));

        field(infos, R.id.myinfos_nickname).setText("王小五");
        click(infos, R.id.view_sex);
        // The sex dialog's sex_nv choice sets the label at once.
        ShadowDialog.getLatestDialog().findViewById(R.id.sex_nv).performClick();
        assertEquals("女", text(infos, R.id.tv_sex));
        // the wheel keeps the day within the chosen month: 31 January 2000 turned to February is the 29th
        click(infos, R.id.view_time);
        // Year item 100 is 2000 because the year wheel counts from 1900; month item 0 is January
        // and day item 30 the 31st, before month item 1, February, pulls the day back.
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((WheelView) picker.findViewById(R.id.year)).setCurrentItem(2000 - 1900);
        ((WheelView) picker.findViewById(R.id.month)).setCurrentItem(0);
        ((WheelView) picker.findViewById(R.id.day)).setCurrentItem(30);
        ((WheelView) picker.findViewById(R.id.month)).setCurrentItem(1);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The picked date reaches the label through the main looper, so it is idled once before
        // reading.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2000-02-29", text(infos, R.id.tv_time));
        click(infos, R.id.btn_submit);
        idleUntilToast("修改成功");

        click(infos, R.id.takePhoto_layout);
        ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.add_picture_grid)).performItemClick(null, 1, 1);
        // Item 1 of the picture grid picks from the gallery, so the first request is an
        // ACTION_PICK.
        Intent pick = shadowOf(infos).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Returning a picked image's content Uri makes the screen ask for a crop next.
        shadowOf(infos).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(infos).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop returns the bitmap in the data extra; that bitmap is what gets uploaded.
        shadowOf(infos).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
        idleUntilToast("上传成功");
        String photo = settings().getString("userPhoto", "");
        // The stored picture address points into the backend's files/ path.
        assertTrue(photo, photo.startsWith(server.baseUrl() + "files/"));

        // Logging in again reloads the profile from the backend, so seeing the same picture and
        // edited fields shows they were kept there.
        loginAs("13800000003", "123456");
        assertEquals(photo, settings().getString("userPhoto", ""));
        MyInfosActivity again = start(MyInfosActivity.class);
        assertEquals("王小五", text(again, R.id.myinfos_nickname));
        assertEquals("女", text(again, R.id.tv_sex));
        assertEquals("2000-02-29", text(again, R.id.tv_time));
    }

    @Test
    public void aCropWithoutAPictureUploadsNothing() {
        loginAs("13800000003", "123456");
        String photo = settings().getString("userPhoto", "");
        MyInfosActivity infos = start(MyInfosActivity.class);
        click(infos, R.id.takePhoto_layout);
        ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.add_picture_grid)).performItemClick(null, 1, 1);
        shadowOf(infos).receiveResult(shadowOf(infos).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(infos).getNextStartedActivityForResult().intent;
        // The crop result carries no data bitmap, so nothing is uploaded and the stored picture
        // address stays as it was.
        shadowOf(infos).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("outputX", 200));
        assertEquals(photo, settings().getString("userPhoto", ""));
    }

    @Test
    public void feedbackNeedsFiveCharactersAndIsSent() {
        loginAs("13800000001", "123456");
        FeedbackActivity feedback = start(FeedbackActivity.class);
        // The contact field is prefilled with the logged-in phone.
        assertEquals("13800000001", text(feedback, R.id.message_contact));
        click(feedback, R.id.btn_submit);
        // Empty content is refused by toast, then three characters as too few; the longer text is
        // sent, after which the screen closes.
        assertEquals("请输入反馈的意见", ShadowToast.getTextOfLatestToast());
        field(feedback, R.id.message_board_content).setText("很好用");
        click(feedback, R.id.btn_submit);
        assertEquals("您输入的字数不足", ShadowToast.getTextOfLatestToast());
        field(feedback, R.id.message_board_content).setText("课程很好用，希望多更新");
        click(feedback, R.id.btn_submit);
        idleUntil(feedback::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("您好,感谢您的宝贵建议"));
    }

    @Test
    public void settingsStoreTheSwitchesAndShowTheUpdate() throws Exception {
        SettingActivity setting = start(SettingActivity.class);
        // The screen shows version 2.9.6, older than the 2.9.7 the backend offers below.
        assertEquals("2.9.6", text(setting, R.id.check_appId));
        click(setting, R.id.btn_switch);
        // Each switch tap writes its flag to the settings at once, without idling.
        assertTrue(settings().getBoolean("iswifi", false));
        click(setting, R.id.btn_switch_vedio);
        assertTrue(settings().getBoolean("offline", false));
        // the push switch is shown on while "ispush" is false; turning it off stops the push service
        click(setting, R.id.btn_switch_jpush);
        assertTrue(settings().getBoolean("ispush", false));
        // The push library's static stopped flag, read by reflection, shows the push service was
        // stopped.
        Field stopped = cn.jpush.android.api.JPushInterface.class.getDeclaredField("stopped");
        stopped.setAccessible(true);
        assertTrue(stopped.getBoolean(null));
        click(setting, R.id.btn_switch_chat_notify);
        // Turning off chat notifications hides the chat voice row.
        assertEquals(View.GONE, setting.findViewById(R.id.layout_chat_voice).getVisibility());

        click(setting, R.id.view_check);
        // The update dialog is built after the backend answers; its update_ok button tells it
        // apart from any earlier dialog.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.update_ok) != null);
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals("最新版本：2.9.7", dialogText(update, R.id.dialog_apk_version_code));
        assertEquals("稍后更新", dialogText(update, R.id.update_c));
        update.findViewById(R.id.update_ok).performClick();
        // Confirming starts UpdateService with the apk address from the backend.
        Intent download = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UpdateService.class.getName(), download.getComponent().getClassName());
        assertEquals(server.baseUrl() + "files/dlpartyun.apk", download.getStringExtra("appurl"));
        // Robolectric records started services without running them, so the service is created and
        // its onStartCommand called by hand with the recorded intent.
        Robolectric.buildService(UpdateService.class, download).create().get().onStartCommand(download, 0, 1);
        Intent install = idleUntilStarted();
        // When the download ends the service starts an install screen with the apk MIME type and a
        // non-empty downloaded file.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(new File(install.getData().getPath()).length() > 0);
        // with 2.9.7 installed nothing newer is stored
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionCode = 97;
        // Checking again now finds nothing newer and says so by toast.
        click(setting, R.id.view_check);
        idleUntilToast("当前已是最新版本");
    }

    @Test
    public void settingsMeasureAndClearTheVideoAndDocumentCache() throws Exception {
        // External storage must read as mounted for the cache folders under it to be used.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File root = Environment.getExternalStorageDirectory();
        File video = new File(root, "dlpartyun/Cache/VIDEO/lesson.mp4");
        File text = new File(root, "dlpartyun/Cache/TEXT/notes.pdf");
        for (File f : new File[]{video, text}) {
            f.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(f)) {
                // 1048576 bytes of video and 524288 of documents make 1.5 MB in all, shown as
                // 1.5Mb.
                out.write(new byte[f == video ? 1048576 : 524288]);
            }
        }
        SettingActivity setting = start(SettingActivity.class);
        assertEquals("1.5Mb", text(setting, R.id.textview_setting_cookie_total));
        // Tapping the cache row asks for confirmation; confirming deletes both files and resets
        // the total to 0.0Mb.
        click(setting, R.id.layout_setting_cookie_total);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("您确定删除这些缓存吗？", dialogText(ask, R.id.dialog_dec));
        ask.findViewById(R.id.btn_dialog_confirm).performClick();
        idleUntilToast("清除完毕");
        assertEquals("0.0Mb", text(setting, R.id.textview_setting_cookie_total));
        assertFalse(video.exists() || text.exists());
    }
}
