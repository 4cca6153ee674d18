/*
 * Stores and reads DianShiChannel rows in the channel table. open must be called before any other
 * method, because database stays null until then. saveChannel inserts a full row and writes the
 * new id back into the channel. updateChannelLogo and deleteChannel find rows by that id,
 * deleteAll removes every row of one source, and getAllChannel reads all rows sorted by major and
 * then minor number.
 */
package com.lanbera.android.dianshi.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lanbera.android.dianshi.core.DianShiChannel;
import com.lanbera.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DianShiLegacyChannelDatabaseAdapter {
  /**
   * Null until open, so any query or write called before open throws NullPointerException.
   */
  private SQLiteDatabase database;
  private DianShiLegacyChannelDatabase dbHelper;
  /**
   * The order fixes the cursor indices that cursorToChannel reads.
   */
  private String[] allColumns = 
  { 
	  DianShiLegacyChannelDatabase.COLUMN_0_ID, 
	  DianShiLegacyChannelDatabase.COLUMN_1_SOURCE_IDENTIFIER,
	  DianShiLegacyChannelDatabase.COLUMN_2_PHYSICAL,
	  DianShiLegacyChannelDatabase.COLUMN_3_PROGRAM_ID,
	  DianShiLegacyChannelDatabase.COLUMN_4_MAJOR,
	  DianShiLegacyChannelDatabase.COLUMN_5_MINOR,
	  DianShiLegacyChannelDatabase.COLUMN_6_SIGNAL_SOURCE,
	  DianShiLegacyChannelDatabase.COLUMN_7_SERVICE_NAME,
	  DianShiLegacyChannelDatabase.COLUMN_8_LOGO
  };

  public DianShiLegacyChannelDatabaseAdapter(Context context) {
    dbHelper = new DianShiLegacyChannelDatabase(context);
  }

  /**
   * getWritableDatabase throws if the file cannot be opened or created, and the exception reaches
   * the caller.
   */
  public void open() throws SQLException {
    database = dbHelper.getWritableDatabase();
  }

  public void close() {
    dbHelper.close();
  }

  public boolean saveChannel(DianShiChannel channel)
  {
  	// The _id column is left out so SQLite assigns a new key. Saving the same channel twice
  	// therefore makes two rows.
  	ContentValues values = new ContentValues();
  	values.put(DianShiLegacyChannelDatabase.COLUMN_1_SOURCE_IDENTIFIER, channel.SourceIdentifier);
  	values.put(DianShiLegacyChannelDatabase.COLUMN_2_PHYSICAL, channel.PhysicalChannel);
  	values.put(DianShiLegacyChannelDatabase.COLUMN_3_PROGRAM_ID, channel.ProgramId);
  	values.put(DianShiLegacyChannelDatabase.COLUMN_4_MAJOR, channel.LogicalMajor);
  	values.put(DianShiLegacyChannelDatabase.COLUMN_5_MINOR, channel.LogicalMinor);
  	values.put(DianShiLegacyChannelDatabase.COLUMN_6_SIGNAL_SOURCE, channel.SignalSource);
  	values.put(DianShiLegacyChannelDatabase.COLUMN_7_SERVICE_NAME, channel.Name);
  	values.put(DianShiLegacyChannelDatabase.COLUMN_8_LOGO, channel.IconName);

    // insert returns -1 on failure, which is then stored as DatabaseId while the method still
    // returns true.
    long insertId = database.insert(DianShiLegacyChannelDatabase.TABLE_NAME, null, values);
    channel.DatabaseId = insertId;
    return true;
  }
  
  /**
   * Writes only the logo column, which leaves the other stored fields unchanged.
   */
  public boolean updateChannelLogo(DianShiChannel channel)
  {
  	boolean result = true;
  	ContentValues values = new ContentValues();
  	values.put(DianShiLegacyChannelDatabase.COLUMN_8_LOGO, channel.IconName);
    
    int rowsUpdated = database.update(
    	DianShiLegacyChannelDatabase.TABLE_NAME,
    	values,
    	DianShiLegacyChannelDatabase.COLUMN_0_ID + "=" + channel.DatabaseId, null);
    
    // Zero rows means no row has this id, for example a channel never saved or one whose insert
    // returned -1.
    if (rowsUpdated != 1)
    {
    	Log.error("Unexpected number of rows updated: " + rowsUpdated + " for channel with id: " + channel.DatabaseId);
    	result = false;
    }
    return result;
  }
  
  public boolean deleteChannel(DianShiChannel channel) {
    // Returns true whether or not a row matched.
    database.delete(DianShiLegacyChannelDatabase.TABLE_NAME, DianShiLegacyChannelDatabase.COLUMN_0_ID + " = " + channel.DatabaseId, null);
    return true;
  }
  
  public boolean deleteAll(String source) {
    // The source is passed as a bound argument. With a null source, String.valueOf gives the text
    // "null", so only rows whose identifier is that literal text match.
    database.delete(DianShiLegacyChannelDatabase.TABLE_NAME, DianShiLegacyChannelDatabase.COLUMN_1_SOURCE_IDENTIFIER + " = ?", new String[] { String.valueOf(source) });
    return true;
  }
  
  public List<DianShiChannel> getAllChannel()
  {
  	List<DianShiChannel> channels = new ArrayList<DianShiChannel>();

    // Sorts numerically on major and then minor. For example (5,10) comes after (5,2), and both
    // come before (7,1).
    Cursor cursor = database.query(DianShiLegacyChannelDatabase.TABLE_NAME, allColumns, null, null, null, null, DianShiLegacyChannelDatabase.COLUMN_4_MAJOR+","+DianShiLegacyChannelDatabase.COLUMN_5_MINOR);
    
    // On an empty table the cursor starts after the last row, so the loop does not run and an
    // empty list is returned.
    cursor.moveToFirst();
    Log.debug("Retrive channel");
    while (!cursor.isAfterLast()) {
      DianShiChannel channel = cursorToChannel(cursor);
      channels.add(channel);
      Log.debug(channel.toString());
      cursor.moveToNext();
    }
    // Make sure to close the cursor
    cursor.close();
    return channels;
  }
  
  /**
   * The constructor takes service name, physical, program id, major, minor and signal source from
   * positions 7, 2, 3, 4, 5 and 6. The source, id and logo are set afterwards from positions 1, 0
   * and 8.
   */
  private DianShiChannel cursorToChannel(Cursor cursor)
  {
  	DianShiChannel channel = new DianShiChannel(
  			cursor.getString(7), 
  			cursor.getInt(2), 
  			cursor.getInt(3), 
  			cursor.getInt(4), 
  			cursor.getInt(5), 
  			cursor.getString(6));
  	channel.SourceIdentifier = cursor.getString(1);
  	channel.DatabaseId = cursor.getLong(0);
  	channel.IconName = cursor.getString(8);
  	
  	return channel;
  }
}
