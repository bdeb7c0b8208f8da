package com.dranomex.leader.biot;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dranomex.leader.biot.login.LoginActivity;
import com.dranomex.leader.biot.service.ServiceDranomexApi;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Not a test: the README's start command ({@code mvn -B test -Dtest=AppRunner}). Starts the
 * organiser-server stand-in, then the app in Robolectric from its launcher activity, and follows
 * each activity the app starts (running the sync commands it starts against the stand-in). Every
 * screen that opens is saved as target/screens/NN-Name.png and its visible text is printed. With
 * -Dapp.login=... -Dapp.password=... it also signs in on the login screen; without, it ends there.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppRunner {

    @Rule
    public BackendFixture backend = new BackendFixture();

    @Test
    public void run() throws Exception {
        Application app = backend.context();
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String login = System.getProperty("app.login");
        int screen = 0;
        ActivityController<? extends Activity> previous = null;
        while (next != null && screen < 10) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
            // The screen being left is paused and stopped, and destroyed when it finished itself.
            if (previous != null) {
                previous.pause().stop();
                if (previous.get().isFinishing()) {
                    previous.destroy();
                }
            }
            Activity activity = controller.setup().get();
            previous = controller;
            show(activity, ++screen);
            if (activity instanceof LoginActivity && login != null) {
                ((EditText) activity.findViewById(R.id.editLogin)).setText(login);
                ((EditText) activity.findViewById(R.id.editPassword)).setText(System.getProperty("app.password", ""));
                activity.findViewById(R.id.view_submit).performClick();
                login = null;
            }
            next = settle(app);
        }
    }

    /** Lets the app run (timers, background tasks, started sync commands) until it opens another activity or goes quiet. */
    private Intent settle(Application app) throws InterruptedException {
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Intent service;
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                String command = service.getStringExtra(ServiceDranomexApi.COMMAND_NAME);
                System.out.println("  (sync command " + command + ")");
                backend.runCommand(command);
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(100);
        }
        return null;
    }

    private static void show(Activity activity, int screen) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screens", String.format("%02d-%s.png", screen, activity.getClass().getSimpleName()));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== Screen " + screen + ": " + activity.getClass().getName() + " -> " + file);
        printText(decor);
    }

    private static void printText(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            if (textView.getText().length() > 0) {
                System.out.println("  " + textView.getText());
            } else if (textView.getHint() != null) {
                System.out.println("  [" + textView.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printText(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
