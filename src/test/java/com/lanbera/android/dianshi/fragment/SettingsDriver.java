package com.lanbera.android.dianshi.fragment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.preference.Preference;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;

import com.lanbera.android.dianshi.AppDriver;
import com.lanbera.android.dianshi.PlayDriver;
import com.lanbera.android.dianshi.activity.ActivityDianShi;
import com.lanbera.android.dianshi.activity.ActivitySetting;
import com.lanbera.android.dianshi.core.DianShiChannel;
import com.lanbera.android.dianshi.core.DianShiClient;
import com.lanbera.instatv.pro.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;

/** Starts the app on the stand-ins up to the main screen, then opens Settings as its Settings tile does. */
public class SettingsDriver {

    /** Startup from the launcher on those stand-in devices, up to its first dialog or the main screen. */
    public static Activity launch(String devices) throws Exception {
        AppDriver.standIns(devices);
        Activity startup = AppDriver.launch();
        assertTrue(AppDriver.pumpUntil(() -> AppDriver.dialog() != null || AppDriver.started(startup, ActivityDianShi.class) != null, 20000));
        return startup;
    }

    /** Startup with the bundled devices ("Use all devices"), then the Settings tile's ActivitySetting. */
    public static ActivitySetting open() throws Exception {
        return start().get();
    }

    /** As open(), with the controller that turns or recreates the settings screen. */
    public static ActivityController<ActivitySetting> start() throws Exception {
        AppDriver.standIns("devices.txt");
        assertNotNull(AppDriver.toMain("Use all devices"));
        // setup() takes the settings screen through create, start and resume, so its fragment and
        // preferences exist on return.
        return Robolectric.buildActivity(ActivitySetting.class).setup();
    }

    public static FragmentSetting fragment(Activity a) {
        // The settings fragment sits in the content view; any other fragment there makes this cast
        // throw.
        return (FragmentSetting) a.getFragmentManager().findFragmentById(android.R.id.content);
    }

    @SuppressWarnings("deprecation")
    public static Preference pref(Activity a, String key) {
        return fragment(a).findPreference(key);
    }

    /** A click on the preference, as the preference screen hands it to the fragment. */
    @SuppressWarnings("deprecation")
    public static void click(Activity a, String key) throws Exception {
        FragmentSetting f = fragment(a);
        // The screen is passed as the parent, as the preference screen does; the 50 ms pump lets
        // the dialog the click opens show up.
        f.onPreferenceTreeClick(f.getPreferenceScreen(), f.findPreference(key));
        AppDriver.pumpUntil(() -> false, 50);
    }

    /** A choice in the preference's dialog: the change listener decides whether it is kept. */
    public static boolean change(Activity a, String key, Object value) {
        Preference p = pref(a, key);
        // Only the listener's verdict is returned; this call stores no value itself, and a
        // preference without a listener throws here.
        return p.getOnPreferenceChangeListener().onPreferenceChange(p, value);
    }

    /** Presses that button of the dialog shown last. */
    public static void press(String button) throws Exception {
        assertTrue(AppDriver.click(AppDriver.dialog(), button));
        AppDriver.pumpUntil(() -> false, 50);
    }

    /** The message of the dialog shown last, once one with a message is up (null if none comes). */
    public static String message() throws Exception {
        // Progress dialogs count as having no message, so a scan's progress dialog is waited past
        // until its result dialog shows. After 20 s with none, the result is "".
        AppDriver.pumpUntil(() -> message(AppDriver.dialog()).length() > 0, 20000);
        return message(AppDriver.dialog());
    }

    private static String message(AlertDialog d) {
        // ProgressDialog is itself an AlertDialog, so it has to be ruled out by type.
        return d == null || d instanceof ProgressDialog || shadowOf(d).getMessage() == null ? "" : shadowOf(d).getMessage().toString();
    }

    /**
     * StartApp -Dstartapp.settings="Title;#n;~Item;Button;...": on the main screen, the Settings page and
     * its tile, then per step as a user taps: with no dialog up, the preference row of that title (or
     * key); else the dialog's list item n, the item of its first spinner, or its button of that text.
     * Prints each dialog that follows and the settings screen.
     */
    public static void walk(ActivityDianShi main, String steps) throws Exception {
        PlayDriver.page(main, DianShiClient.CATEGORY_SETTINGS);
        PlayDriver.grid(main).performItemClick(null, 0, 0);
        Intent intent;
        // Activities the tile started before the settings screen are skipped; the loop ends at the
        // settings screen or when none is left.
        do {
            intent = shadowOf(main).getNextStartedActivity();
        } while (intent != null && !intent.getComponent().getClassName().equals(ActivitySetting.class.getName()));
        if (intent == null) {
            System.out.println("The Settings tile did not open the settings screen");
            return;
        }
        Activity a = AppDriver.start(intent);
        // Drains what opening the screen started, so the check at the end sees only activities the
        // steps started.
        while (shadowOf(a).getNextStartedActivity() != null) {
            // only what the steps start is shown at the end
        }
        AppDriver.pumpUntil(() -> false, 200);
        for (String step : steps.split(";")) {
            AlertDialog before = AppDriver.dialog();
            if (before == null) {
                ListView list = (ListView) fragment(a).getView().findViewById(android.R.id.list);
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    Preference p = (Preference) list.getAdapter().getItem(i);
                    // A step may name a key or a title, and every row matching it is clicked, not
                    // just the first. contentEquals compares with the CharSequence title.
                    if (step.equals(p.getKey()) || step.contentEquals(String.valueOf(p.getTitle()))) {
                        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                    }
                }
            } else if (step.startsWith("~")) {
                // The first spinner found in the dialog's view tree is the one used.
                Spinner spinner = (Spinner) AppDriver.find(before.getWindow().getDecorView(), Spinner.class::isInstance);
                for (int i = 0; i < spinner.getCount(); i++) {
                    // A name matching no item leaves the selection as it was; the print below
                    // shows what is picked.
                    if (step.substring(1).equals(spinner.getItemAtPosition(i))) {
                        spinner.setSelection(i);
                    }
                }
                System.out.println("After '" + step + "': picked " + spinner.getSelectedItem());
            } else if (step.startsWith("#")) {
                // A step of "#" followed by no number throws NumberFormatException.
                shadowOf(before).clickOnItem(Integer.parseInt(step.substring(1)));
            } else {
                AppDriver.click(before, step);
            }
            // Each dialog that follows (progress, then result), until none comes for 3 s (a progress: 60 s)
            AlertDialog[] seen = { before };
            // Every change of the shown dialog is printed. A progress dialog gets 60 s to be
            // replaced, any other dialog 3 s.
            while (AppDriver.pumpUntil(() -> AppDriver.dialog() != seen[0], seen[0] instanceof ProgressDialog ? 60000 : 3000)) {
                AlertDialog d = seen[0] = AppDriver.dialog();
                System.out.println("After '" + step + "': " + (d == null ? "no dialog"
                        : "dialog " + shadowOf(d).getTitle() + " " + AppDriver.texts(d)));
            }
        }
        System.out.println("Settings screen: " + AppDriver.texts(a));
        DianShiClient client = DianShiClient.getExistingInstance();
        ArrayList<String> logos = new ArrayList<String>();
        for (DianShiChannel c : client.getPresentingChannels()) {
            String logo = client.ChannelPropertyManager.getProperty(c.getChannelNumber()).Logo;
            // Only logos whose file exists are listed.
            if (logo != null && client.getLogoFile(logo) != null) {
                logos.add(c.getChannelNumber() + " " + logo);
            }
        }
        if (!logos.isEmpty()) {
            System.out.println("Channel logos saved: " + logos);
        }
        Intent next = shadowOf(a).getNextStartedActivity();
        // An intent naming a component is taken as the log viewer; any other is just printed.
        if (next != null && next.getComponent() != null) { // the log viewer
            a = AppDriver.start(next);
            String[] lines = log(a).split("\n");
            // Math.max keeps the range valid when the log has fewer than 5 lines.
            System.out.println(a.getClass().getSimpleName() + ", last lines:\n  " + String.join("\n  ", Arrays.copyOfRange(lines, Math.max(0, lines.length - 5), lines.length)));
        } else if (next != null) {
            System.out.println("Started: " + next + " " + next.getExtras());
        }
        AppDriver.screenshot(a.getWindow().getDecorView(), new File("target/start-app-settings.png"));
    }

    /** The text the log viewer's WebView was given. */
    public static String log(Activity viewer) throws Exception {
        // The WebView was given URL-encoded data, so it is decoded to get the plain log text.
        return URLDecoder.decode(shadowOf((WebView) viewer.findViewById(R.id.log_file_webview)).getLastLoadData().data, "utf-8");
    }
}
