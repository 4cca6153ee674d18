package com.lanbera.android.dianshi.misc;

import com.lanbera.android.dianshi.core.DianShiClient;
import com.lanbera.util.Log;
import com.lanbera.util.Utils;

import java.io.PrintWriter;
import java.io.StringWriter;

public class DianShiExceptionHandler implements Thread.UncaughtExceptionHandler {
	
	private Thread.UncaughtExceptionHandler _defaultExceptionHandler;
    private String _tagFile;
    private DianShiClient _client;
    
    public DianShiExceptionHandler( Thread.UncaughtExceptionHandler handler,
            String file, DianShiClient client) {
        _defaultExceptionHandler = handler;
        _tagFile = file;
        _client = client;
    }

    /**
     * Marks the client for shutdown first, then logs the trace and touches the crash tag file so a
     * later run can find it, and passes the exception on to the handler stored in the constructor.
     */
    public void uncaughtException(Thread thread, Throwable exception) {
        if ( _client!=null ) {
        	Log.debug("Uncaught exception. Force shutdown app");
        	_client.ShutdownApp = true;
        }
        
        StringWriter stackTrace = new StringWriter();
        exception.printStackTrace(new PrintWriter(stackTrace));

        // Logging and file errors are caught so the handler itself never throws.
        try {
        	Log.error(stackTrace.toString());
            if ( _tagFile!=null ) {
            	Log.debug("Write crash tag file: " + _tagFile);
            	Utils.touchFile(_tagFile);
            }
        } catch (Exception ex) {
        	Log.exception(ex);
        }
        if ( _defaultExceptionHandler!=null ) {
            _defaultExceptionHandler.uncaughtException(thread, exception);
        }
    }
}
