package com.norlavio.android;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;

import com.norlavio.android.splash.SplashScreenActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app from its launcher activity and runs the main looper, starting each activity the
 * app asks for, as the system would.
 */
public class AppDriver {

    private Activity current;

    /** Starts the app as the home screen does, on a device that has a home screen. */
    public static AppDriver launch() {
        ComponentName home = new ComponentName("com.example.home", "com.example.home.Home");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(home);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(home, filter);
        // A device checks TLS host names with Android's verifier; the JVM's default refuses every name.
        HttpsURLConnection.setDefaultHostnameVerifier(com.android.okhttp.internal.tls.OkHostnameVerifier.INSTANCE);
        AppDriver driver = new AppDriver();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashScreenActivity.class);
        driver.current = Robolectric.buildActivity(SplashScreenActivity.class, intent).setup().get();
        return driver;
    }

    public Activity current() {
        return current;
    }

    /** Runs the app until the screen shown is of the given type, for at most the given time. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T until(Class<T> type, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!type.isInstance(current) && System.currentTimeMillis() < end) {
            step();
        }
        if (!type.isInstance(current)) {
            throw new AssertionError("expected " + type.getSimpleName() + " but the app shows "
                    + current.getClass().getSimpleName());
        }
        return (T) current;
    }

    /** Runs the app for about the given time. */
    public Activity run(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            step();
        }
        return current;
    }

    /**
     * Runs the app until the condition holds, for at most the given time; fails if it never does. A
     * view the condition reads may not be there yet: a NullPointerException or IndexOutOfBoundsException
     * counts as not yet.
     */
    public void runUntil(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!holds(condition)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the app never reached the awaited state");
            }
            step();
        }
    }

    private static boolean holds(Callable<Boolean> condition) throws Exception {
        try {
            return condition.call();
        } catch (NullPointerException | IndexOutOfBoundsException e) {
            return false;
        }
    }

    /**
     * Shows the given earlier screen again, as when the screen on top finishes: the earlier screen
     * gets the result of the one it started for a result, as the system hands it on.
     */
    public <T extends Activity> T returnTo(T screen, int resultCode, Intent data) {
        shadowOf(screen).receiveResult(current.getIntent(), resultCode, data);
        current = screen;
        return screen;
    }

    /** Hands a finished screen's result to the screen that started it, as the system does. */
    public static void returnResult(Activity finished, Activity caller) {
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** Taps the date field, sets the date (month from 0) in the picker it opens and confirms. */
    public void pickDate(View field, int year, int month, int day) throws Exception {
        field.performClick();
        run(200);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(200);
    }

    @SuppressWarnings("unchecked")
    private void step() throws Exception {
        // The looper's clock moves with real time, so delayed messages run when they are due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            current = Robolectric.buildActivity(type, next).setup().get();
        } else {
            Thread.sleep(50);
        }
    }
}
