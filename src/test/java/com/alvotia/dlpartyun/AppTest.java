package com.alvotia.dlpartyun;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alvotia.dlpartyun.activity.LoginActivity;
import com.alvotia.dlpartyun.activity.MainActivity;

import com.alvotia.dlpartyun.base.AppActivityManager;
import com.alvotia.dlpartyun.sign.SignPreferenceUtils;
import com.alvotia.dlpartyun.widget.utils.Constants;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;

/**
 * The base of the app's tests: a fresh replacement backend for each test, the app's base URLs
 * pointed at it, and helpers to wait for a request's answer on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = BackendServer.start();
        Constants.SERVER_BASE_URL = server.baseUrl();
        Constants.WEB_BASE_URL = server.baseUrl();
        Constants.BRE_BASE_URL = server.baseUrl();
        // The app's singletons outlive one test's Application: start them from this one.
        Field instance = SignPreferenceUtils.class.getDeclaredField("mPreferenceUtils");
        instance.setAccessible(true);
        instance.set(null, null);
        SignPreferenceUtils.init(RuntimeEnvironment.getApplication());
        AppActivityManager.getInstance().killAllActivity();
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /** The backend's state; a test holds its lock while it reads or changes a table. */
    protected Object store() {
        try {
            Field store = BackendServer.class.getDeclaredField("store");
            store.setAccessible(true);
            return store.get(server);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A table of the backend's state (the backend keeps what the app sends; tests add rows to it). */
    protected JSONArray table(String name) {
        try {
            Object store = store();
            Method table = store.getClass().getDeclaredMethod("table", String.class);
            table.setAccessible(true);
            return (JSONArray) table.invoke(store, name);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The rows of a backend table whose key holds the value. */
    protected static List<JSONObject> rows(JSONArray table, String key, String value) {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < table.length(); i++) {
            if (value.equals(table.optJSONObject(i).optString(key))) out.add(table.optJSONObject(i));
        }
        return out;
    }

    protected static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static SharedPreferences settings() {
        return app().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /**
     * Logs in through LoginActivity against the backend, as a user does, so that the settings and
     * the sign secret are those the app stores; seed users: 13800000001 / 123456, ...
     */
    protected static void loginAs(String phone, String password) {
        LoginActivity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.edittext_login_username)).setText(phone);
        ((EditText) login.findViewById(R.id.edittext_login_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        idleUntil(login::isFinishing);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** Runs the main looper until the condition holds (requests answer on other threads). */
    protected static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting on the main looper");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void idleUntilToast(String text) {
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for the next screen the app starts and returns its intent. */
    protected static Intent idleUntilStarted() {
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Builds and resumes the screen an intent names. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T start(Intent intent) {
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static <T extends Activity> T start(Class<T> cls) {
        return Robolectric.buildActivity(cls, new Intent(app(), cls)).setup().get();
    }

    /** Opens the home screen's "mine" tab, taps the row of that title and starts the screen it opens. */
    protected static <T extends Activity> T openMineEntry(String title) {
        MainActivity main = start(MainActivity.class);
        ((RadioGroup) main.findViewById(R.id.tab_rg_main)).check(R.id.tab_main_mine);
        ViewGroup entries = main.findViewById(R.id.layout_main_entries);
        for (int i = 0; i < entries.getChildCount(); i++) {
            TextView entry = entries.getChildAt(i).findViewById(R.id.entry_title);
            if (title.equals(entry.getText().toString())) {
                entries.getChildAt(i).performClick();
            }
        }
        return start(idleUntilStarted());
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
