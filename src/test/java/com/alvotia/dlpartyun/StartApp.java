/*
 * Walks the app from splash to login to the home screen, then through each home tab, saving a
 * picture after each step. Each screen is reached by waiting for the intent the previous one
 * started and building it with AppTest's start, so every step depends on the one before having
 * launched the next. save renders the current window off-screen into a PNG. The shot counter is
 * the only state shared between run and save.
 */
package com.alvotia.dlpartyun;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.alvotia.dlpartyun.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (not part of the test run): launches SplashActivity in its host against the
 * replacement backend, follows the screens it opens (logging in as a seed user), prints their
 * names and saves a picture of each under target/start/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    /**
     * Prefixes each file name, so pictures sort in the order taken and repeated shots of
     * MainActivity stay separate.
     */
    private int shot = 0;

    @Test
    public void run() throws Exception {
        System.out.println("backend: " + server.baseUrl());
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        save(splash);
        // Advances the main looper three seconds so whatever the splash screen scheduled within
        // that time runs and starts the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Activity login = start(idleUntilStarted());
        ((EditText) login.findViewById(R.id.edittext_login_username)).setText("13800000001");
        ((EditText) login.findViewById(R.id.edittext_login_password)).setText("123456");
        save(login);
        login.findViewById(R.id.btn_login).performClick();
        MainActivity main = start(idleUntilStarted());
        RadioGroup tabs = main.findViewById(R.id.tab_rg_main);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            tabs.check(tabs.getChildAt(i).getId());
            // Idle, wait 1.5 s for background requests to answer, then idle again so their results
            // reach the views before the picture is taken.
            idleUntil(() -> true);
            Thread.sleep(1500);
            idleUntil(() -> true);
            save(main);
        }
    }

    private void save(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The decor view is measured and laid out at a fixed 480 by 800, the same size as the
        // bitmap it is drawn into.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        File dir = new File("target/start");
        dir.mkdirs();
        // For example the fourth picture of the home screen becomes 4-MainActivity.png.
        File file = new File(dir, (++shot) + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + activity.getClass().getName() + " -> " + file);
    }
}
