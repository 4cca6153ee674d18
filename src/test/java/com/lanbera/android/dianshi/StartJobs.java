package com.lanbera.android.dianshi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanbera.android.dianshi.activity.ActivityDianShi;
import com.lanbera.android.dianshi.activity.ActivityTest;
import com.lanbera.android.dianshi.core.BuildConfig;
import com.lanbera.android.dianshi.core.DianShiClient;
import com.lanbera.android.dianshi.core.DianShiSession;
import com.lanbera.android.dianshi.core.DianShiUtils;
import com.lanbera.android.dianshi.fragment.FragmentPlay;
import com.lanbera.instatv.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import standin.hdhr.DeviceStandIn;

/**
 * Start command for the main-screen jobs (not a test: surefire's default includes skip it):
 *   mvn -B -o -q test -Dtest='StartJobs#main' -Dsurefire.failIfNoSpecifiedTests=false -Djobs='tap 2.1; key DPAD_CENTER'
 * Starts the app as StartApp does (stand-ins, launcher, "Use all devices"), does each step of -Djobs
 * (";" between steps) as a user would, and prints the screen after each:
 *   decoder Software|HW Type A|HW Type B|HW Type C, transcoder Mobile|720p|...  (as Settings saves them)
 *   tap N, hold N (a tile of the page in front), page Favorites, key BACK (KEYCODE_ name),
 *   click ID|TEXT (a view of the dialog or screen), row N (of the dialog's or recordings' list), wait S,
 *   touch (a tap on the video), swipe left|right up|down (volume | brightness)
 * -Djobs.recordings=true sets BuildConfig.DebugShowRecordings and puts two files in the Movies folder.
 * StartJobs#testPlayer starts ActivityTest with the url extra -Durl (default: channel 2.1 of the stand-in).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as on a device, so the overlay's three status lines fit
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class StartJobs {

    @Test
    public void main() throws Exception {
        // Boolean.getBoolean reads the system property, false when it is absent; it is set before
        // start so the app launches with it.
        BuildConfig.DebugShowRecordings = Boolean.getBoolean("jobs.recordings");
        if (BuildConfig.DebugShowRecordings) {
            PlayDriver.recordings();
        }
        ActivityController<ActivityDianShi> controller = PlayDriver.start();
        ActivityDianShi a = controller.get();
        show(a, "main screen");
        // With no -Djobs the split gives one empty step, which the isEmpty check skips.
        for (String step : System.getProperty("jobs", "").split(";")) {
            step = step.trim();
            if (!step.isEmpty()) {
                // The verb is the first word and the argument the rest: "tap 2.1" gives tap and
                // 2.1. With no space indexOf is -1, so "touch" gets the whole step, touch, as its
                // argument.
                if (run(a, step.split(" ")[0], step.substring(step.indexOf(' ') + 1)) != null) {
                    // A step that opened playback gets up to 10000 ms to start playing before the
                    // screen is printed.
                    PlayDriver.playing(a, 10000);
                }
                show(a, step);
            }
        }
        controller.pause().stop().destroy();
        DeviceStandIn.stop();
    }

    /** Does the step; returns the playback it opened (with its surface), if any. */
    private static FragmentPlay run(ActivityDianShi a, String verb, String arg) throws Exception {
        // Taken before the step so that next() can tell a new playback from the one already open.
        FragmentPlay before = PlayDriver.play(a);
        DianShiClient client = PlayDriver.client();
        // The dialog is looked up before the step, so click and row act on the dialog open at that
        // moment, else on the screen.
        AlertDialog d = AppDriver.dialog();
        if (verb.equals("decoder")) {
            client.VideoDecoderString = arg;
        } else if (verb.equals("transcoder")) {
            client.Transcoder = arg;
        } else if (verb.equals("tap")) {
            return PlayDriver.tap(a, arg);
        } else if (verb.equals("hold")) {
            PlayDriver.hold(a, arg);
        } else if (verb.equals("page")) {
            PlayDriver.page(a, arg);
        } else if (verb.equals("key")) {
            PlayDriver.key(a, KeyEvent.keyCodeFromString("KEYCODE_" + arg));
        } else if (verb.equals("click")) {
            View root = d != null ? d.getWindow().getDecorView() : a.getWindow().getDecorView();
            // getIdentifier gives 0 for an unknown id name; the argument is then matched against
            // the text of each TextView.
            int id = a.getResources().getIdentifier(arg, "id", a.getPackageName());
            View v = id != 0 ? root.findViewById(id) : AppDriver.find(root, f -> f instanceof TextView && arg.contentEquals(((TextView) f).getText()));
            // A name that matches neither an id nor a text leaves v null, and the run ends with an
            // exception here.
            v.performClick();
        } else if (verb.equals("row")) {
            ListView list = d != null ? d.getListView() : (ListView) a.findViewById(R.id.fragment_recording_listView);
            // Only the position counts: no row view is passed, and the id is 0.
            list.performItemClick(null, Integer.parseInt(arg), 0);
        } else if (verb.equals("touch") || verb.equals("swipe")) {
            // touch: a tap on the video; swipe left|right up|down: a vertical swipe on that half
            View v = PlayDriver.play(a).getView();
            // The right half is hit at 3/4 of the width, anything else at 1/4: width 1280 gives
            // 960 or 320.
            float x = arg.startsWith("right") ? v.getWidth() * 3 / 4f : v.getWidth() / 4f;
            float y = v.getHeight() / 2f;
            // Touch does not move; up is 60 px toward the top, down 60 px toward the bottom.
            float dy = verb.equals("touch") ? 0 : arg.endsWith("up") ? -60 : 60;
            long t = SystemClock.uptimeMillis();
            // All three events share the down time t and come 20 ms apart, so the gesture lasts 40
            // ms.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y + dy, 0));
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y + dy, 0));
            // 400 ms of main-looper time lets work posted by the gesture run before the screen is
            // printed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        } else if (verb.equals("wait")) {
            // The condition is never true, so this pumps the full S seconds: wait 3 pumps 3000 ms.
            AppDriver.pumpUntil(() -> false, Long.parseLong(arg) * 1000);
        }
        // Gives a new playback up to 500 ms to appear; the one open before the step does not
        // count.
        return PlayDriver.next(a, before, 500);
    }

    private static void show(Activity a, String step) {
        System.out.println("> " + step);
        System.out.println("  screen: " + AppDriver.texts(a));
        AlertDialog d = AppDriver.dialog();
        if (d != null) {
            System.out.println("  dialog: " + PlayDriver.text(d).replace("\n", " | "));
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        ListView recordings = (ListView) a.findViewById(R.id.fragment_recording_listView);
        // When the recordings list is not on screen the lookup is null and no rows are printed.
        for (int i = 0; recordings != null && i < recordings.getCount(); i++) {
            System.out.println("  recordings row " + i + ": " + ((File) recordings.getItemAtPosition(i)).getName());
        }
        // Only the main activity has a playback fragment.
        FragmentPlay play = a instanceof ActivityDianShi ? PlayDriver.play((ActivityDianShi) a) : null;
        if (play != null && play.getView() != null) {
            DianShiSession s = play.getSession();
            // A session without a channel plays a file, so its file name is printed and its device
            // shows as "file".
            System.out.println("  playing: " + (s.Channel == null ? s.FileName : s.Channel.toFriendlyString()) + " on "
                    + (s.Device == null ? "file" : s.Device.DeviceId) + ", " + DianShiUtils.getFriendlyVideoDecoderType(s.DecoderType)
                    + ", native session " + s.NativeSessionId + ", audio tracks " + s.AudioStreams.size()
                    + (s.SystemMediaPlayer == null ? "" : ", system player " + shadowOf(s.SystemMediaPlayer).getState()
                    + " on " + PlayDriver.Opened) + ", device asked for " + DeviceStandIn.Streamed + ", loading " + play.getView().findViewById(R.id.livetv_playback_progressbar_loading).isShown());
        }
    }

    @Test
    public void testPlayer() throws Exception {
        ActivityTest a = PlayDriver.testPlayer(System.getProperty("url"));
        // The condition is never true, so this pumps for one second.
        AppDriver.pumpUntil(() -> false, 1000);
        System.out.println("Test player opened: " + PlayDriver.Opened + ", playing: "
                + ((android.media.MediaPlayer) org.robolectric.util.ReflectionHelpers.getField(a, "_mediaPlayer")).isPlaying());
        DeviceStandIn.stop();
    }
}
