package com.lanbera.util;

/**
 * Where Log sends its lines once initialised; AndroidLogger is the Android one.
 */
public interface Logger {
    /**
     * Levels rise with severity. Log.write passes one of these to the sink.
     */
    int TRACE = 0;
    int DEBUG = 1;
    int INFO = 2;
    int ERROR = 3;

    void log(int level, String msg);
}
