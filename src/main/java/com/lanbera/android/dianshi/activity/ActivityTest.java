/*
 * Builds a program-guide grid of linked scroll views and, at launch, plays a video stream, either
 * from a "url" intent extra or from a picker dialog. onCreate inflates the test layout and
 * registers the activity as the surface callback of the VideoView's holder. With no url it calls
 * setupTestFile, whose dialog sends the chosen entry to the VideoView. With a url, surfaceChanged
 * gets a MediaPlayer from AndroidUtils for the current surface, sets its source and prepares it.
 * The guide helpers share _rootView and _activity, which must be set first, and onStop ends the
 * whole process.
 */
package com.lanbera.android.dianshi.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import com.lanbera.android.common.AndroidLogger;
import com.lanbera.android.common.AndroidUI;
import com.lanbera.android.common.AndroidUtils;
import com.lanbera.android.dianshi.async_task.AsyncTaskDownloadGuideListing;
import com.lanbera.android.dianshi.core.DianShiChannel;
import com.lanbera.android.dianshi.core.DianShiClient;
import com.lanbera.android.dianshi.core.DianShiUtils;
import com.lanbera.android.dianshi.core.hdhr.HDHomeRunDevice;
import com.lanbera.android.dianshi.test.Mock;
import com.lanbera.instatv.pro.R;
import com.lanbera.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Test activity that lays out a guide grid and plays video. Only onCreate is an override, so the
 * playback test runs at launch; onCreateGuideGrid and onCreateDownloadGuide are reached only if called by
 * hand.
 */
public class ActivityTest extends Activity implements SurfaceHolder.Callback {
    /**
     * Content root of the window, assigned in onCreate and onCreateGuideGrid; every container
     * lookup in the add* helpers goes through it.
     */
    private View _rootView;
    DianShiClient _client;

    /**
     * The channel column and timeline header; touches on the program grid are replayed into these
     * so the headers scroll with the grid.
     */
    ScrollView _scrollview_channel; 
    HorizontalScrollView _scrollview_timeline; 
    ScrollView _scrollview_program_vertical;
    HorizontalScrollView _scrollview_program_horizontal;
    LinearLayout _linearLayout_channels; 
    /**
     * Context for every view the add* helpers create; only onCreateGuideGrid assigns it.
     */
    private Activity _activity;

    @Override
    protected void onResume () {
        super.onResume();
    }

    /**
     * Appends one 128x64dp cell per channel to the channel column, each holding a white label
     * centred by FrameLayout gravity.
     */
    private void addChannels (List<DianShiChannel> channels) {
        _linearLayout_channels = (LinearLayout)_rootView.findViewById(R.id.fragment_guide_channels_item_container);

        for (DianShiChannel channel : channels) {
            FrameLayout fl              = new FrameLayout(_activity);
            // The cell is added before its params are read: addView attaches default
            // LinearLayout.LayoutParams, and before that getLayoutParams returns null, so the cast
            // and edits below depend on this order.
            _linearLayout_channels.addView(fl);
            LayoutParams lp             = (LayoutParams)fl.getLayoutParams();
            // The (int) cast drops any fractional pixel from the dp conversion.
            lp.width                    = (int)AndroidUtils.dpToPx(_activity, 128); 
            lp.height                   = (int)AndroidUtils.dpToPx(_activity, 64);

            TextView tv                 = new TextView(_activity);
            fl.addView(tv);
            tv.setText(channel.getChannelNumber());
            tv.setTextColor(Color.WHITE);
            FrameLayout.LayoutParams tv_lp = (FrameLayout.LayoutParams)tv.getLayoutParams();
            tv_lp.width                    = LayoutParams.WRAP_CONTENT; 
            tv_lp.height                   = LayoutParams.WRAP_CONTENT;
            tv_lp.gravity = Gravity.CENTER;
        }
    }

    /**
     * Fills the timeline header with 48 half-hour cells, each 128dp wide like a program cell, so
     * time columns line up with the grid.
     */
    private void addTime () {

        List<String> times = new ArrayList<String>();
        for (int i = 0; i < 24; i++) {
            // %2d pads single digits with a space, so i = 0 gives " 0:00" and " 0:30", and i = 23
            // gives "23:00" and "23:30".
            times.add(String.format("%2d:00", i)); 
            times.add(String.format("%2d:30", i)); 
        }

        LinearLayout linearLayout_timeline = (LinearLayout)_rootView.findViewById(R.id.fragment_guide_timeline_item_container);

        for (String time : times) {

            FrameLayout fl              = new FrameLayout(_activity);
            linearLayout_timeline.addView(fl);
            LayoutParams lp             = (LayoutParams)fl.getLayoutParams();
            lp.width                    = (int)AndroidUtils.dpToPx(_activity, 128); 
            lp.height                   = (int)AndroidUtils.dpToPx(_activity, 64);

            TextView tv                 = new TextView(_activity);
            fl.addView(tv);
            tv.setText(time);
            tv.setTextColor(Color.WHITE);
            FrameLayout.LayoutParams tv_lp = (FrameLayout.LayoutParams)tv.getLayoutParams();
            tv_lp.width                    = LayoutParams.WRAP_CONTENT; 
            tv_lp.height                   = LayoutParams.WRAP_CONTENT;
            tv_lp.gravity = Gravity.CENTER;
        }
    }

    /**
     * Adds one 64dp-tall row of 48 cells, "Program: 0" to "Program: 47", matching the 48 timeline
     * slots and the 64dp channel cells.
     */
    private void addProgram () {

        List<String> programs = new ArrayList<String>();
        for (int i = 0; i < 48; i++) {
            programs.add(String.format("Program: %d", i)); 
        }

        LinearLayout linearLayout_program = (LinearLayout)_rootView.findViewById(R.id.fragment_guide_programs_item_container);

        LinearLayout ll_row = new LinearLayout(_activity);
        // Added before reading params for the same reason as the cells: addView supplies the
        // default LayoutParams that are then edited.
        linearLayout_program.addView(ll_row);
        LayoutParams ll_row_lp = (LayoutParams)ll_row.getLayoutParams();
        ll_row_lp.width                    = LayoutParams.MATCH_PARENT; 
        ll_row_lp.height                   = (int)AndroidUtils.dpToPx(_activity, 64);

        for (String p : programs) {

            int width = 128;
            FrameLayout fl_outer              = new FrameLayout(_activity);
            ll_row.addView(fl_outer);
            LayoutParams fl_outer_lp             = (LayoutParams)fl_outer.getLayoutParams();
            fl_outer_lp.width                    = (int)AndroidUtils.dpToPx(_activity, width); 
            fl_outer_lp.height                   = LayoutParams.MATCH_PARENT;

            // The outer frame's padding keeps the translucent inner frame off its edges, so a
            // 128dp cell shows a 124dp block and neighbours are 4dp apart.
            int padding = (int)AndroidUtils.dpToPx(_activity, 2); // 2dp padding
            fl_outer.setPadding(padding, padding, padding, padding);

            FrameLayout fl_inner              = new FrameLayout(_activity);
            fl_outer.addView(fl_inner);
            FrameLayout.LayoutParams fl_inner_lp             = (FrameLayout.LayoutParams)fl_inner.getLayoutParams();
            fl_inner_lp.width                    = LayoutParams.MATCH_PARENT; 
            fl_inner_lp.height                   = LayoutParams.MATCH_PARENT;
            fl_inner.setBackgroundResource(R.color.translucent_1);

            TextView tv                 = new TextView(_activity);
            fl_inner.addView(tv);
            tv.setText(p);
            tv.setTextColor(Color.WHITE);
            FrameLayout.LayoutParams tv_lp = (FrameLayout.LayoutParams)tv.getLayoutParams();
            tv_lp.width                    = LayoutParams.WRAP_CONTENT; 
            tv_lp.height                   = LayoutParams.WRAP_CONTENT;
            tv_lp.gravity = Gravity.CENTER;
        }
    }


    /**
     * The grid builder is called onCreateGuideGrid, so it is not run as the activity's onCreate. _activity
     * must be set before the add* helpers run, because they build views from it.
     */
    protected void onCreateGuideGrid(Bundle savedInstanceState) {
        _activity = this;
        super.onCreate(savedInstanceState);
        Log.debug("onCreate()");
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.fragment_guide);

        // android.R.id.content is the frame holding the inflated layout, so the lookups below find
        // the layout's views.
        _rootView = getWindow().findViewById(android.R.id.content);

        _scrollview_channel = (ScrollView) _rootView.findViewById(R.id.fragment_guide_channels);
        _scrollview_channel.setOnTouchListener(new View.OnTouchListener() 
        {
            @Override
            public boolean onTouch (View v, MotionEvent ev) {
                // Returning false leaves the event unconsumed, so the scroll view still scrolls
                // from its own touches.
                return false;
            }
        });

        _scrollview_timeline = (HorizontalScrollView) _rootView.findViewById(R.id.fragment_guide_timeline);
        _scrollview_timeline.setOnTouchListener(new View.OnTouchListener() 
        {
            @Override
            public boolean onTouch (View v, MotionEvent ev) {
                return false;
            }
        });

        // Forward program grid touches to the channel and timeline scrollers
        _scrollview_program_vertical = (ScrollView) _rootView.findViewById(R.id.fragment_guide_programs_vertical);
        _scrollview_program_vertical.setOnTouchListener(new View.OnTouchListener() 
        {
            @Override
            public boolean onTouch (final View v, final MotionEvent event) {
                // Touch callbacks run on the UI thread, so runOnUiThread runs this block at once
                // rather than posting it. The same event is replayed into both headers, and
                // returning false lets this scroller handle it too.
                runOnUiThread(new Runnable() { public void run() {
                    _scrollview_channel.onTouchEvent(event);
                    _scrollview_timeline.onTouchEvent(event);
                }});
                return false;
            }
        });

        _scrollview_program_horizontal = (HorizontalScrollView) _rootView.findViewById(R.id.fragment_guide_programs_horizontal);
        _scrollview_program_horizontal.setOnTouchListener(new View.OnTouchListener() 
        {
            @Override
            public boolean onTouch (final View v, final MotionEvent event) {
                int x = v.getScrollX();
                int y = v.getScrollY();
                runOnUiThread(new Runnable() { public void run() {
                    _scrollview_channel.onTouchEvent(event);
                    _scrollview_timeline.onTouchEvent(event);
                    // The horizontal grid also feeds the vertical program scroller, so one gesture
                    // moves both grid axes and both headers.
                    _scrollview_program_vertical.onTouchEvent(event);
                }});
                return false;
            }
        });


        // Timeline first, then the channel column from the mock list, then one program row per
        // channel so row i sits beside channel i.
        addTime();
        List<DianShiChannel> channels = Mock.makeNumberedChannelList();
        addChannels(channels);

        for (DianShiChannel channel: channels) {
            addProgram();
        }


        // Started only after the grid views exist, with this activity passed to the task.
        new AsyncTaskDownloadGuideListing(this).execute();
    }

    /**
     * Binds the current _surface to _mediaPlayer and starts playback from the prepared callback;
     * both fields must already be set.
     */
    private void setupPlayer () {

        _mediaPlayer.setSurface(_surface);

        MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
            @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
        };

        _mediaPlayer.setOnPreparedListener(preparedListener);
    }

    /*******************************************************************************
    * DEBUG of downloading guide listing info.
    * 
     *******************************************************************************/
    // Start DEBUG    
    protected void onCreateDownloadGuide(Bundle savedInstanceState) {
        // Initialises logging with the Android logger, takes the DianShiClient singleton for this
        // context and gives it the list of discovered HDHomeRun devices.
        super.onCreate(savedInstanceState);

        Log.debug("onCreate()");
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.activity_test);
        Log.initWithLogger(new AndroidLogger(), null, true);
        Log.info("Logging system initialized...");

        _client = DianShiClient.getInstance(this);

        List<HDHomeRunDevice> devices = DianShiUtils.discoverDevice();
        _client.setAvailableDevice(devices);
    }
    // End DEBUG

    /*******************************************************************************
    * DEBUG of playing back file with video view and media player.
    * 
     *******************************************************************************/
    // Start DEBUG    
    String _url;
    /**
     * Assigned only in surfaceChanged, and only when _url is set.
     */
    private MediaPlayer _mediaPlayer;

    private VideoView _videoView;

    /**
     * Latest surface from the VideoView's holder, replaced on every surfaceChanged.
     */
    private Surface _surface;
    private SurfaceView _surfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.debug("onCreate()");
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.activity_test);
        _rootView = getWindow().findViewById(android.R.id.content);

        _videoView = (VideoView)_rootView.findViewById(R.id.activity_test_video_view); 
        // This registration is what makes surfaceChanged run; without it the url path never
        // creates a player.
        _videoView.getHolder().addCallback(this);

        Intent intent     = getIntent();
        if (intent != null) {
            _url = getIntent().getStringExtra("url"); 
        }

        // With a url, playback waits for the surface; without one, the user picks from the list.
        if (_url == null) {
            setupTestFile();
        }
    }

    @Override
    public void onStop () {
        Log.debug("onStop()");
        super.onStop();
        // finish followed by System.exit(0) ends the process whenever the activity is stopped, so
        // any player goes with it and the next launch starts from scratch.
        finish();
        System.exit(0);
    }

    /**
     * Appends a fixed set of entries to the given list: one direct transport stream and several
     * HLS playlists and segments.
     */
    private void addFile (List<String> videos) {

        videos.add("http://192.168.1.70:22202/direct/0/content.ts"); 

        // HLS
        videos.add("http://devimages.apple.com/iphone/samples/bipbop/bipbopall.m3u8"); 
        videos.add("http://devimages.apple.com/iphone/samples/bipbop/gear4/prog_index.m3u8"); 
        videos.add("http://devimages.apple.com/iphone/samples/bipbop/gear1/fileSequence0.ts");
        videos.add("http://devimages.apple.com/iphone/samples/bipbop/gear2/fileSequence0.ts");
        videos.add("http://devimages.apple.com/iphone/samples/bipbop/gear3/fileSequence0.ts");
        videos.add("http://devimages.apple.com/iphone/samples/bipbop/gear4/fileSequence0.ts");

    }

    /**
     * Builds the picker list and shows it.
     */
    private void setupTestFile () {

        List<String> videos = new ArrayList<String>();

        String http_server_ip = "192.168.1.68";

        // Testing files on local network
        String [] testingFiles = {
            "android_tv_instatv_transcoded_720p.ts",
            "atv/5.1_raw.ts",
            "atv/2.ts", 
            "atv/v5.1_mp3.ts",
            "atv/v5.1_libvo.ts",
            "atv/v5.1_no_audio.ts",
            "h264-aac-1280x720.ts",
            "h264-aac-1920x1080_edited_level.ts", 
            "h264-aac-1920x1080.ts", 
            "h264-aac-720x576.ts", 
            "mpeg2-aac-1080i-Fox-Football.ts", 
            "mpeg2-ac3-1080i-Fox-Football.ts",
            "mpeg2-aac-720p.ts", 
            "h264-aac_720p_transcoded.ts", 
            "mpeg2-aac-1080i-cbc-old.ts", 
            "gear4/fileSequence0.ts",
            "gear4/index.m3u8",
            "seg1/index.m3u8", 
            "seg2/index.m3u8", 
            "seg3/index.m3u8", 
            "seg4/index.m3u8",
            "seg5/index.m3u8", 
            "seg6/index.m3u8", 
            "raw/test_aac.ts", 
            "raw/test_aac_2.ts", 
            "raw/output_2.1.1.ts",
            "raw/output.ts", 
            "fr/SD_Sample.ts", 
            "fr/output.ts", 
            "fr/HD_Sample.ts", 
            "fr/output_aac.ts",
            "fr/tf1_hd_aac.ts", 
            "fr/tf1_hd_ac3.ts"
        };

        for (String s: testingFiles) {
            String url = String.format("http://%s/test/%s", http_server_ip, s);
            videos.add(url);
        }

        // Plays through _mediaPlayer and setupPlayer, so it needs a player and surface from
        // surfaceChanged.
        DialogInterface.OnClickListener listener1 = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the index of the tapped item in videos, the same list the dialog is
                // built from.
                String url = videos.get(which);
                Log.debug("Open file: " + url); 
                try {
                    setupPlayer();
                    _mediaPlayer.setDataSource(url);
                    _mediaPlayer.prepare();
                }
                catch (Exception e){
                    e.printStackTrace();
                } 
            }
        };

        // Plays through the VideoView, which manages its own player and surface.
        DialogInterface.OnClickListener listener2 = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String url = videos.get(which);
                Log.debug("Open file: " + url); 
                try {
                    Uri videoUrl = Uri.parse(url);
                    _videoView.setVideoURI(videoUrl);
                    // VideoView.start records the request to play, so calling it straight after
                    // setVideoURI starts playback once the stream is prepared.
                    _videoView.start();
                }
                catch (Exception e){
                    e.printStackTrace();
                } 
            }
        };

        // listener2 is the one passed, so picks from this dialog go to the VideoView.
        AlertDialog dialog = AndroidUI.createDialogSimpleList (this, "Pick a Video", videos, null, listener2);
        dialog.show(); 

    }

	/**
	 * Called after the surface is created and again on each size or format change; the player is
	 * built only when the surface is valid and a url came from the intent.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        Log.debug("surfaceChanged to: " + w + "x" +h);
        _surface = holder.getSurface();

        if (_surface != null && _surface.isValid() && _url != null) {

            try {

                _mediaPlayer = AndroidUtils.createSimpleMediaPlayer(_surface); 
                _mediaPlayer.setDataSource(_url);
                // Fills the whole surface and crops the overflow so the aspect ratio is kept.
                _mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
                // prepare() is synchronous and blocks until the stream is ready or throws; any
                // failure is printed and otherwise ignored.
                _mediaPlayer.prepare();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
        // Only logs; player setup waits for surfaceChanged, which follows creation with the first
        // size.
        Log.debug("surfaceCreated");
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
        Log.debug("surfaceDestroyed");
		
	}
    // End DEBUG
}
