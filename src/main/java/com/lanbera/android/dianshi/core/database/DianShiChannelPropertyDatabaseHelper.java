/*
 * Defines the schema of the per-channel settings table in channel_property.db and lets Android's
 * SQLiteOpenHelper create it the first time it is opened and rebuild it when the version changes.
 * The manager reads and writes rows through these column-name constants. Its column array lists
 * them in their numbered order, and it reads the cursor by those positions. An upgrade drops the
 * table and creates it again, so every stored row is lost whenever DATABASE_VERSION is raised.
 */
package com.lanbera.android.dianshi.core.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DianShiChannelPropertyDatabaseHelper extends SQLiteOpenHelper {

    public static final String TABLE_NAME = "channel_property";
    /**
     * The autoincrement key that the manager stores in DatabaseId and uses in its update and
     * delete where-clauses.
     */
    public static final String COLUMN_0_ID = "_id";
    /**
     * Not unique in the schema; the manager keys its in-memory map by this value.
     */
    public static final String COLUMN_1_CHANNEL = "channel";
    public static final String COLUMN_2_ZOOM = "zoom";
    public static final String COLUMN_3_AUDIO_CHANNEL = "audio_channel";
    public static final String COLUMN_4_VOLUME_BOOST = "volume_boost";
    public static final String COLUMN_5_FAVORITE = "favorite";
    public static final String COLUMN_6_CATEGORY = "category";
    public static final String COLUMN_7_WATCH_TIMESTAMP = "timestamp";
    public static final String COLUMN_8_LOGO = "logo";
    public static final String COLUMN_9_COLOR_CODE = "color";
    public static final String COLUMN_10_ASPECT_RATIO = "aspect_ratio";

    private static final String DATABASE_NAME = "channel_property.db";
    /**
     * Raising this makes the next open call onUpgrade, which wipes the table.
     */
    private static final int DATABASE_VERSION = 7;

    // Database creation sql statement
    private static final String DATABASE_CREATE = 
    		"create table " 
      + TABLE_NAME 
      + "(" 
      + COLUMN_0_ID 	+ " integer primary key autoincrement, " 
      + COLUMN_1_CHANNEL + " text not null, " 
      + COLUMN_2_ZOOM + " int, "
      + COLUMN_3_AUDIO_CHANNEL + " int, "
      + COLUMN_4_VOLUME_BOOST + " int, "
      + COLUMN_5_FAVORITE + " int, "
      + COLUMN_6_CATEGORY + " int, "
      + COLUMN_7_WATCH_TIMESTAMP + " text, "
      + COLUMN_8_LOGO + " text, "
      + COLUMN_9_COLOR_CODE + " int, "
      + COLUMN_10_ASPECT_RATIO + " int );";

    /**
     * Nothing is opened here; the file is created or upgraded on the first getWritableDatabase
     * call.
     */
    public DianShiChannelPropertyDatabaseHelper(Context context) {
	    super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

    @Override
    public void onCreate(SQLiteDatabase database) {
    	// SQLiteOpenHelper calls this only when the database file has no schema yet.
    	database.execSQL(DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    Log.w(DianShiChannelPropertyDatabaseHelper.class.getName(),
	        "Upgrading database from version " + oldVersion + " to " 
	        + newVersion + ", which will destroy all old data");
	    // The table must be dropped first, because the plain "create table" in onCreate fails if
	    // the table already exists.
	    db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
	    onCreate(db);
	}
}
