package com.lanbera.android.dianshi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lanbera.android.dianshi.activity.ActivityDianShi;
import com.lanbera.android.dianshi.async_task.HDHomeRunDownloadGuideRunnable;
import com.lanbera.android.dianshi.core.DianShiClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import standin.hdhr.DeviceStandIn;
import standin.servers.StandInServers;

/** Runs the app under Robolectric as a device would: install grants, launcher start, main looper pumping. */
public class AppDriver {
    /** Set by StartApp: the steps of standIns and toMain are printed. */
    public static boolean Print;

    private static void say(String s) {
        if (Print) {
            System.out.println(s);
        }
    }

    /** Forgets the client of an earlier run in this sandbox, so the next start loads from storage. */
    public static void forgetClient() throws Exception {
        // Reaches the private static field by name. If DianShiClient renames _instance, this
        // throws NoSuchFieldException.
        Field f = DianShiClient.class.getDeclaredField("_instance");
        f.setAccessible(true);
        // The target is null because the field is static.
        f.set(null, null);
    }

    /** A new start of the app: the process-wide client is dropped and loaded again from storage. */
    public static DianShiClient reload() throws Exception {
        forgetClient();
        // With _instance cleared, this builds a new client from what storage holds.
        return DianShiClient.getInstance(RuntimeEnvironment.getApplication());
    }

    /** The stand-in devices of that data file and the stand-in servers; the next start loads the client from storage. */
    public static List<String> standIns(String devices) throws Exception {
        List<String> hosts = DeviceStandIn.start(devices);
        StandInServers.start();
        forgetClient();
        say("Stand-in devices: " + hosts);
        return hosts;
    }

    /** Launches, answers the first-run question with that button; the main screen's intent, or null if it did not open. */
    public static Intent toMain(String answer) throws Exception {
        Activity startup = launch();
        say("Launched " + startup.getClass().getSimpleName());
        // The timeout comes from the startapp.timeout property in seconds, 60 by default, which
        // gives 60000 ms.
        answer(() -> started(startup, ActivityDianShi.class) != null, Long.getLong("startapp.timeout", 60) * 1000, answer);
        // Read again after the wait, because the wait may have ended by timeout.
        Intent main = started(startup, ActivityDianShi.class);
        if (main == null) {
            say("The main screen did not open; on screen: " + texts(startup));
        }
        return main;
    }

    /** Pumps, clicking a showing dialog's button of one of those texts, until done (null: until a click) or the timeout. */
    public static boolean answer(BooleanSupplier done, long timeoutMs, String... buttons) throws InterruptedException {
        return pumpUntil(() -> {
            AlertDialog d = dialog();
            List<String> shown = d == null ? null : texts(d);
            // Buttons are tried in the given order. findFirst stops at the first one that is
            // clicked, so at most one button is pressed per pass.
            String clicked = d == null ? null : Arrays.stream(buttons).filter(b -> click(d, b)).findFirst().orElse(null);
            if (clicked != null) {
                say("Dialog: " + shown);
                say("Answered: " + clicked);
            }
            // With done null, a single click ends the wait. Otherwise any matching dialog is
            // answered until done holds.
            return done == null ? clicked != null : done.getAsBoolean();
        }, timeoutMs);
    }

    public static void grantPermissions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        // Grants every permission the manifest requests, so no permission prompt stops the start.
        shadowOf(app).grantPermissions(pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    /** Grants what the manifest asks for, then starts the MAIN/LAUNCHER activity it names. */
    public static Activity launch() throws Exception {
        grantPermissions();
        Application app = RuntimeEnvironment.getApplication();
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume, and makes it visible.
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    /** Pumps the main looper while background work runs, until done or the timeout. */
    /** Whether a guide thread runs; with resting, only one that rests between downloads. */
    public static boolean guideThread(boolean resting) {
        // Matches on the text of every thread's stack. With resting, Utils.sleep must appear on
        // the same stack as the guide runnable's run.
        return Thread.getAllStackTraces().values().stream().map(Arrays::toString).anyMatch(s -> s.contains(
                HDHomeRunDownloadGuideRunnable.class.getName() + ".run") && (!resting || s.contains("Utils.sleep")));
    }

    public static boolean pumpUntil(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // Runs the tasks due now on the main looper. Background threads keep running during
            // the sleep below.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            // done is tested before the clock, so it is tested at least once, even with a timeout
            // of 0.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
    }

    /** The activity the given one started, once it has started one of that class. */
    public static Intent started(Activity from, Class<?> c) {
        // Peeking leaves the intent in place, so repeated calls keep seeing it. Only the next
        // started intent is checked.
        Intent i = shadowOf(from).peekNextStartedActivity();
        return i != null && i.getComponent().getClassName().equals(c.getName()) ? i : null;
    }

    public static AlertDialog dialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Only the most recent dialog is looked at. An older dialog that is still showing is not
        // found.
        return d != null && d.isShowing() ? d : null;
    }

    /** Clicks the dialog's button with that text, as a user would. */
    public static boolean click(AlertDialog d, String text) {
        for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL }) {
            Button b = d.getButton(which);
            // contentEquals compares with the button's CharSequence, which need not be a String.
            if (b != null && text.contentEquals(b.getText())) {
                return b.performClick();
            }
        }
        return false;
    }

    /** Texts of the TextViews on screen (buttons and list rows included), in view order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<String>();
        find(root, v -> {
            // A view whose visible rect is empty, because it is clipped or off screen, is left
            // out.
            if (v.isShown() && v.getGlobalVisibleRect(new Rect()) && v instanceof TextView && ((TextView) v).getText().length() > 0) {
                out.add(((TextView) v).getText().toString());
            }
            // Never matches, so find walks the whole tree.
            return false;
        });
        return out;
    }

    public static List<String> texts(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    public static List<String> texts(Dialog d) {
        return texts(d.getWindow().getDecorView());
    }

    /** The first view of the tree (the root first) that matches, or null. */
    public static View find(View v, Predicate<View> which) {
        if (which.test(v)) {
            return v;
        }
        // Depth first, with children in index order.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), which);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** No way to the internet until closed: both proxy ports lead to a closed port. */
    public static AutoCloseable offline() {
        String http = System.getProperty("http.proxyPort"), https = System.getProperty("https.proxyPort");
        // Only the ports change. This only cuts traffic when the http(s).proxyHost properties are
        // set.
        System.setProperty("http.proxyPort", "1");
        System.setProperty("https.proxyPort", "1");
        return () -> {
            System.setProperty("http.proxyPort", http);
            System.setProperty("https.proxyPort", https);
        };
    }

    public static void screenshot(View root, File file) throws IOException {
        // The view must have been laid out, because createBitmap rejects a width or height of 0.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
