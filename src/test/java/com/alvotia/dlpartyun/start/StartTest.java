/*
 * Drives the app's start-up screens under Robolectric: SplashActivity, LoginActivity and
 * MainActivity are built on the main looper, and each test moves that looper's clock or idles
 * until a condition holds before checking what happened. The checks cover the next started
 * activity's class, field errors, toasts, the values saved in the settings preferences and the
 * sign secret held by SignPreferenceUtils. Answers from the server arrive asynchronously, so they
 * are awaited with idleUntil rather than a single idle.
 */
package com.alvotia.dlpartyun.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alvotia.dlpartyun.AppTest;
import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.SplashActivity;
import com.alvotia.dlpartyun.activity.LoginActivity;
import com.alvotia.dlpartyun.activity.MainActivity;
import com.alvotia.dlpartyun.fragment.mainpage.HomeCourseMainFragment;
import com.alvotia.dlpartyun.http.RetrofitManager;
import com.alvotia.dlpartyun.sign.SignPreferenceUtils;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The start: Splash, the phone login and the home screen. */
public class StartTest extends AppTest {

    /**
     * Reads the running package's versionName, so the value the stored-login test writes under
     * iswelcome matches the installed version.
     */
    private static String versionName() throws Exception {
        return app().getPackageManager().getPackageInfo(app().getPackageName(), 0).versionName;
    }

    @Test
    public void firstLaunchOpensLoginAfterTheDelay() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Idling 2900 ms with nothing started, then 200 ms more, pins the splash delay between 2.9
        // s and 3.1 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(app()).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(LoginActivity.class.getName(), idleUntilStarted().getComponent().getClassName());
    }

    @Test
    public void phoneLoginChecksItsFieldsAndTheServersAnswers() {
        LoginActivity login = start(LoginActivity.class);
        EditText phone = login.findViewById(R.id.edittext_login_username);
        EditText password = login.findViewById(R.id.edittext_login_password);
        View button = login.findViewById(R.id.btn_login);

        // Both fields are empty, and only the phone field gets an error, so the phone check runs
        // first.
        button.performClick();
        assertEquals("请输入手机号", phone.getError().toString());
        // Ten digits fail the 11-digit rule; the next value has 11 and passes it.
        phone.setText("1380000000");
        button.performClick();
        assertEquals("手机号必须为11位数字", phone.getError().toString());
        phone.setText("13800000001");
        button.performClick();
        assertEquals("请输入密码", password.getError().toString());

        // Field errors from the server come back later on the main looper, so the test polls until
        // the error text appears.
        password.setText("wrong");
        button.performClick();
        idleUntil(() -> password.getError() != null && "密码错误".equals(password.getError().toString()));
        phone.setText("13899999999");
        password.setText("123456");
        button.performClick();
        idleUntil(() -> phone.getError() != null && "用户名不存在".equals(phone.getError().toString()));

        // The password is still "123456" from the step before; the phone number goes back to the
        // account that exists.
        phone.setText("13800000001");
        ((android.widget.CheckBox) login.findViewById(R.id.checkbox_keep)).setChecked(true);
        button.performClick();
        Intent next = idleUntilStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Each stored value is the one expected for 13800000001 after a successful login with
        // keep-password checked.
        assertEquals("u1", settings().getString("userid", ""));
        assertEquals("13800000001", settings().getString("userPhone", ""));
        assertEquals("p1", settings().getString("partyId", ""));
        assertTrue(settings().getBoolean("keepPassword", false));
        assertEquals("96", settings().getString("customerId", ""));
        assertEquals(settings().getString("secrect", ""), SignPreferenceUtils.getInstance().getSecrect());
        assertTrue(login.isFinishing());
    }

    @Test
    public void launchWithAStoredLoginLogsInAgainAndOpensHome() throws Exception {
        loginAs("13800000001", "123456");
        // Records the secret from the first login, so the wait below ends only once the splash has
        // fetched a new one.
        String oldSecret = SignPreferenceUtils.getInstance().getSecrect();
        app().getSharedPreferences("apptag", 0).edit().putString("iswelcome", versionName()).commit();
        Robolectric.buildActivity(SplashActivity.class).setup();
        idleUntil(() -> !SignPreferenceUtils.getInstance().getSecrect().equals(oldSecret));
        // Three more seconds cover the splash delay, after which the next screen is started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = idleUntilStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(!SignPreferenceUtils.getInstance().getSecrect().isEmpty());
    }

    @Test
    public void homeOpensWithItsTabsAndEntries() {
        MainActivity main = start(MainActivity.class);
        RadioGroup tabs = main.findViewById(R.id.tab_rg_main);
        assertEquals(4, tabs.getChildCount());
        long homeTabs = main.getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof HomeCourseMainFragment).count();
        assertEquals(1, homeTabs);
        // Picking the mine tab and idling must show its layout, which holds at least one entry
        // view.
        tabs.check(R.id.tab_main_mine);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_main_mine).getVisibility());
        assertTrue(((android.view.ViewGroup) main.findViewById(R.id.layout_main_entries)).getChildCount() > 0);
    }

    @Test
    public void aRefusedSignSendsTheUserBackToLogin() {
        // The statusError and msgError "-2" extras stand for a refused sign: the test expects a
        // toast, a start of LoginActivity and a cleared userid, while MainActivity itself keeps
        // running.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app(), MainActivity.class).putExtra("statusError", true).putExtra("msgError", "-2"))
                .setup().get();
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), idleUntilStarted().getComponent().getClassName());
        assertEquals("", settings().getString("userid", ""));
        assertTrue(!main.isFinishing());
    }

    /**
     * Finds the branch tab's fragment by its "mainTab" plus tab-id tag and returns "" until that
     * fragment has a view, so a startsWith check keeps polling instead of matching early.
     */
    private static String branchTitle(MainActivity main) {
        View tab = main.getSupportFragmentManager().findFragmentByTag("mainTab" + R.id.tab_main_party).getView();
        return tab == null ? "" : ((TextView) tab.findViewById(R.id.public_topTv)).getText().toString();
    }

    @Test
    public void aLoginAsAnotherMemberAfterARefusedSignShowsTheirBranch() {
        loginAs("13800000001", "123456");
        // The controller is kept so later intents can be delivered to this same MainActivity with
        // newIntent.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        RadioGroup tabs = home.get().findViewById(R.id.tab_rg_main);
        tabs.check(R.id.tab_main_party);
        idleUntil(() -> branchTitle(home.get()).startsWith("第一党支部"));
        // the same account logs in on another device: this one's next request is refused
        RetrofitManager.getInstance().getPublicApiService()
                .sendLoginReq("{\"userName\":\"13800000001\",\"passWord\":\"123456\"}").toBlocking().first();
        // Switching tabs makes the next request, which is refused; the activity it starts is
        // delivered back to home, and the one after that is the login screen.
        tabs.check(R.id.tab_main_course);
        home.newIntent(idleUntilStarted());
        LoginActivity login = start(idleUntilStarted());
        ((EditText) login.findViewById(R.id.edittext_login_username)).setText("13800000003");
        ((EditText) login.findViewById(R.id.edittext_login_password)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        // After the second member logs in, MainActivity gets the new intent, and its branch tab
        // must show that member's branch rather than the first one.
        home.newIntent(idleUntilStarted());
        tabs.check(R.id.tab_main_party);
        idleUntil(() -> branchTitle(home.get()).startsWith("第二党支部"));
    }
}
