/*
 * Defines the schema of the channel table in channel.db, where scanned channels are stored for
 * each source identifier, and lets SQLiteOpenHelper create it or rebuild it on a version change.
 * The adapter uses these constants for its column list and reads cursor values by position. An
 * upgrade drops the table and creates it again, so all saved channels are lost when
 * DATABASE_VERSION is raised.
 */
package com.lanbera.android.dianshi.core.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DianShiLegacyChannelDatabase extends SQLiteOpenHelper {

    public static final String TABLE_NAME = "channel";
    /**
     * The autoincrement key that the adapter copies into DianShiChannel.DatabaseId and uses for
     * its logo update and single-row delete.
     */
    public static final String COLUMN_0_ID = "_id";
    /**
     * Required. The adapter's deleteAll removes rows by this value, and the manager groups
     * channels by it.
     */
    public static final String COLUMN_1_SOURCE_IDENTIFIER = "source_identifier";
    public static final String COLUMN_2_PHYSICAL = "physical";
    public static final String COLUMN_3_PROGRAM_ID = "program_id";
    public static final String COLUMN_4_MAJOR = "major";
    public static final String COLUMN_5_MINOR = "minor";
    public static final String COLUMN_6_SIGNAL_SOURCE = "signal_source";
    public static final String COLUMN_7_SERVICE_NAME = "service_name";
    public static final String COLUMN_8_LOGO = "logo";

    private static final String DATABASE_NAME = "channel.db";
    /**
     * Raising this makes the next open run onUpgrade and discard all rows.
     */
    private static final int DATABASE_VERSION = 3;

    // Database creation sql statement
    private static final String DATABASE_CREATE = 
    		"create table " 
      + TABLE_NAME 
      + "(" 
      + COLUMN_0_ID 	+ " integer primary key autoincrement, " 
      + COLUMN_1_SOURCE_IDENTIFIER + " text not null, " 
      + COLUMN_2_PHYSICAL + " int, "
      + COLUMN_3_PROGRAM_ID + " int, "
      + COLUMN_4_MAJOR + " int, "
      + COLUMN_5_MINOR + " int, "
      + COLUMN_6_SIGNAL_SOURCE + " text, "
      + COLUMN_7_SERVICE_NAME + " text, "
    	+ COLUMN_8_LOGO + " text );";

    /**
     * Opening is deferred until the adapter calls getWritableDatabase.
     */
    public DianShiLegacyChannelDatabase(Context context) {
	    super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

    @Override
    public void onCreate(SQLiteDatabase database) {
    	// Runs only when the database has no schema yet.
    	database.execSQL(DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    Log.w(DianShiLegacyChannelDatabase.class.getName(),
	        "Upgrading database from version " + oldVersion + " to " 
	        + newVersion + ", which will destroy all old data");
	    // The drop comes first because the plain "create table" fails if the table still exists.
	    db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
	    onCreate(db);
	}
}
