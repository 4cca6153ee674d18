/*
 * Shows the app's regular or native log file as preformatted text in a WebView and scrolls to its
 * end. onCreate takes the existing DianShiClient, sets orientation from its runtime screen layout
 * type, and picks the file from the "type" extra. It then reads the file, escapes and URL-encodes
 * it into an HTML page, loads it, and polls until the page has height before calling scrollToEnd.
 */
package com.lanbera.android.dianshi.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.WebView;

import com.lanbera.android.common.AndroidUtils;
import com.lanbera.android.dianshi.core.DianShiClient;
import com.lanbera.android.dianshi.misc.RunTimeInfo;
import com.lanbera.instatv.pro.R;
import com.lanbera.util.Log;
import com.lanbera.util.Utils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/*******************************************************************************
 * Activity to view log file from within applications. 
 * 
 *******************************************************************************/
public class ActivityViewLogFile extends Activity {

    WebView         _webView;
    DianShiClient   _client;
    RunTimeInfo     _runtime;

    /**
     * pageDown(true) jumps to the bottom, then scrollTo sets the offset outright: with content
     * height 5000 and view height 1200 the page rests at y = 3800.
     */
    private void scrollToEnd (){

        int content_h = _webView.getContentHeight();
        int height = _webView.getHeight();
        _webView.pageDown(true);
        _webView.scrollTo(0, content_h - height);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_log_file);
        _client         = DianShiClient.getExistingInstance();
        _runtime        = _client.getRunTimeInfo();

        if (_runtime.CurrentScreenLayoutType == AndroidUtils.ScreenLayoutType.Phone) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        
        // Read data from file.
        String file = "";
        // The "type" extra must be present; "regular" selects the regular log and any other value
        // the native log.
        if (getIntent().getStringExtra("type").equals("regular")){ 
            file += _runtime.getLogFileFullName();
        }
        else {
            file += _runtime.getNativeLogFileFullName();
        }
        
        Log.info("Openning log file:" + file);
        String data = Utils.readFileToString(new File(file), "\n");

        // Create webview to show log
        _webView = (WebView)findViewById(R.id.log_file_webview);

        try {
            // htmlEncode makes markup characters in the log show literally. URLEncoder writes
            // spaces as "+", which loadData would display, so they are rewritten to %20.
            // String.valueOf turns a null read into the text "null".
            _webView.loadData(URLEncoder.encode("<html><body><pre>" + TextUtils.htmlEncode(String.valueOf(data)) + "</pre></body></html>","utf-8").replaceAll("\\+", "%20"), "text/html", "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Poll until the content has a height, then scroll to the end.
        final Handler handler = new Handler();
        // Content height stays 0 until the WebView has laid out the loaded page, so the runnable
        // re-posts itself every second until there is something to scroll, or the activity is
        // destroyed.
        final Runnable scroll_updater = new Runnable() {
            @Override
            public void run() {
                // isDestroyed ends the polling once the activity is gone, so no runnable touches a
                // dead WebView.
                if (!Thread.interrupted() && !isDestroyed()) {
                    if (_webView.getContentHeight() == 0) {
                        handler.postDelayed(this, 1000);
                    }
                    else {
                        scrollToEnd();
                    }
                }
            }
        };

        scroll_updater.run();
    }
}
