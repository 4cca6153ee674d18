/*
 * Lists recordings with the debug build flag on, walks into a folder and back, and plays a file
 * from the list. It then checks that deleting the file while the activity is paused shows an error
 * naming it on resume and ends playback. The flag is set only around PlayDriver.start and reset in
 * finally, so later tests see it off.
 */
package com.lanbera.android.dianshi.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import app.common.jni.NativeLibraryAudioVideoPlayer;

import com.lanbera.android.dianshi.AppDriver;
import com.lanbera.android.dianshi.PlayDriver;
import com.lanbera.android.dianshi.activity.ActivityDianShi;
import com.lanbera.android.dianshi.core.BuildConfig;
import com.lanbera.instatv.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;

import standin.hdhr.DeviceStandIn;

/** Recordings in the Movies folder, shown on the main screen when the build flag is set. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class FragmentRecordingTest {

    /**
     * Joins the file name of each row with ";", so a folder view reads as the back row, then its
     * entries, e.g. "<- Back;News;late.ts;".
     */
    private static String rows(ListView list) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            s.append(((File) list.getItemAtPosition(i)).getName()).append(";");
        }
        return s.toString();
    }

    @Test
    public void listsMoviesAndPlaysAFile() throws Exception {
        // Recordings are prepared before the activity is started.
        PlayDriver.recordings();
        BuildConfig.DebugShowRecordings = true;
        ActivityController<ActivityDianShi> controller;
        try {
            controller = PlayDriver.start();
        } finally {
            BuildConfig.DebugShowRecordings = false;
        }
        ActivityDianShi a = controller.get();
        ListView list = (ListView) a.findViewById(R.id.fragment_recording_listView);
        assertEquals("<- Back;News;late.ts;", rows(list));
        // Row 1 opens the News folder and row 0 goes back up. Row 2 is then late.ts, which starts
        // playback.
        list.performItemClick(null, 1, 1);
        assertEquals("<- Back;evening.ts;", rows(list));
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 2, 2);

        // A null previous fragment means any FragmentPlay counts as the next one.
        FragmentPlay play = PlayDriver.next(a, null, 5000);
        assertEquals("Local", ((TextView) play.getView().findViewById(R.id.fragment_play_device)).getText().toString());
        int id = play.getSession().NativeSessionId;
        assertTrue(PlayDriver.playing(a, 5000));
        // Waits until the native status ends with 188 * 700 = 131600.
        assertTrue(AppDriver.pumpUntil(() -> NativeLibraryAudioVideoPlayer.getPlayerStatus(id).endsWith("," + 188 * 700), 5000));

        // Resumed with the file gone: the error names the file and playback stops
        controller.pause();
        // Deleting between pause and resume makes the reopened session fail.
        new File(play.getSession().FileName).delete();
        controller.resume();
        assertTrue(AppDriver.pumpUntil(() -> AppDriver.dialog() != null, 5000));
        assertTrue(PlayDriver.text(AppDriver.dialog()).contains("Unable to play file: '" + play.getSession().FileName));
        assertNull(PlayDriver.play(a));
        controller.pause().stop().destroy();
        DeviceStandIn.stop();
    }
}
