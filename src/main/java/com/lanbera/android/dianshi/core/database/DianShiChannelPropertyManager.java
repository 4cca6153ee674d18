/*
 * Keeps a map from channel string to DianShiChannelProperty that mirrors the channel_property
 * table. open must succeed first: it opens the writable database and loads every row into
 * Properties. getProperty then answers from the map, and for an unknown channel it first inserts a
 * default row and caches it. Updates and deletes go straight to the database by the row id held in
 * DatabaseId and never touch the map. Rows are read by column position, so _allColumns and
 * readCursor must keep the same order.
 */
package com.lanbera.android.dianshi.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanbera.android.dianshi.core.DianShiChannelProperty;
import com.lanbera.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DianShiChannelPropertyManager {
	
	/**
	 * Null until open succeeds, so getProperty called before then throws NullPointerException.
	 */
	public Map<String, DianShiChannelProperty> Properties;
	private SQLiteDatabase _database;
	private DianShiChannelPropertyDatabaseHelper _helper;
	/**
	 * The order here fixes the cursor indices 0 to 10 that readCursor reads.
	 */
	private String[] _allColumns = 
		{ 
			DianShiChannelPropertyDatabaseHelper.COLUMN_0_ID, 
			DianShiChannelPropertyDatabaseHelper.COLUMN_1_CHANNEL,
			DianShiChannelPropertyDatabaseHelper.COLUMN_2_ZOOM,
			DianShiChannelPropertyDatabaseHelper.COLUMN_3_AUDIO_CHANNEL,
			DianShiChannelPropertyDatabaseHelper.COLUMN_4_VOLUME_BOOST,
			DianShiChannelPropertyDatabaseHelper.COLUMN_5_FAVORITE,
			DianShiChannelPropertyDatabaseHelper.COLUMN_6_CATEGORY,
			DianShiChannelPropertyDatabaseHelper.COLUMN_7_WATCH_TIMESTAMP,
			DianShiChannelPropertyDatabaseHelper.COLUMN_8_LOGO,
			DianShiChannelPropertyDatabaseHelper.COLUMN_9_COLOR_CODE,
			DianShiChannelPropertyDatabaseHelper.COLUMN_10_ASPECT_RATIO
		};
	
	public DianShiChannelPropertyManager(Context context)
	{
		_helper = new DianShiChannelPropertyDatabaseHelper(context);
	}
	
	// Color code assigned to the next newly created channel property (cycled modulo 7)
	private static int _NextColor = 0;
	
  /**
   * Returns false and leaves Properties unchanged (null on a first call) if the database cannot be
   * opened.
   */
  public boolean open()
  {
  	try
  	{
  	  // This may run onCreate or onUpgrade of the helper.
  	  _database = _helper.getWritableDatabase();
  	}
  	catch(Exception e)
  	{
  		Log.exception(e);
  		return false;
  	}
  	
  	// A reopen builds a fresh map, so property objects handed out earlier are no longer the ones
  	// cached.
  	Properties =  _getProperties();
  	
  	return true;
  }

  public void close() {
    // Properties stays filled after closing, but calls that reach _database need open again.
    _helper.close();
  }
  
  /**
   * Booleans are stored as 1 or 0, which readCursor turns back with == 1. DatabaseId is left out,
   * so an insert gets a new _id and an update never changes the key.
   */
  private ContentValues _getValues(DianShiChannelProperty property)
  {
  	ContentValues values = new ContentValues();
  	values.put(DianShiChannelPropertyDatabaseHelper.COLUMN_1_CHANNEL, property.Channel);
  	values.put(DianShiChannelPropertyDatabaseHelper.COLUMN_2_ZOOM, property.Zoom ? 1 : 0);
  	values.put(DianShiChannelPropertyDatabaseHelper.COLUMN_3_AUDIO_CHANNEL, property.AudioTrack);
  	values.put(DianShiChannelPropertyDatabaseHelper.COLUMN_4_VOLUME_BOOST, property.Volume);
  	values.put(DianShiChannelPropertyDatabaseHelper.COLUMN_5_FAVORITE, property.Favorite ? 1 : 0);
  	values.put(DianShiChannelPropertyDatabaseHelper.COLUMN_6_CATEGORY, property.Category);
  	values.put(DianShiChannelPropertyDatabaseHelper.COLUMN_7_WATCH_TIMESTAMP, property.Timestamp);
  	values.put(DianShiChannelPropertyDatabaseHelper.COLUMN_8_LOGO, property.Logo);
  	values.put(DianShiChannelPropertyDatabaseHelper.COLUMN_9_COLOR_CODE, property.ColorCode);
  	values.put(DianShiChannelPropertyDatabaseHelper.COLUMN_10_ASPECT_RATIO, property.AspectRatio);

  	return values;
  }
  
  /**
   * Example: with _NextColor at 0, a first request for an unseen channel creates a row with color
   * 0, and the next unseen channel gets 1. The eighth unseen channel wraps to 7 % 7 = 0.
   */
  public DianShiChannelProperty getProperty(String channel)
  {
  	if (!Properties.containsKey(channel))
  	{
  		Log.trace("Getting property for channel: " + channel);
	  	
	  	// Arguments follow the same column order as readCursor; the id is -1 until
	  	// addChannelProperty sets the inserted row id.
	  	DianShiChannelProperty p = new DianShiChannelProperty(
        -1L,
        channel,
        false,
        -1,
        -1.0F,
        false,
        null,
        -1L,
        null,
        _NextColor % 7,
        0);
  		
	  	addChannelProperty(p);
	  	// Incremented only after the insert, so each new channel takes the next color in the 0 to
	  	// 6 cycle.
	  	_NextColor++;
  	}
  	
  	return Properties.get(channel);
  }
  
  private boolean addChannelProperty(DianShiChannelProperty property) 
  {
  	ContentValues values = _getValues(property);
    // SQLiteDatabase.insert returns -1 when the insert fails. The property is then still cached
    // with DatabaseId -1, and the method still returns true.
    long insertId = _database.insert(DianShiChannelPropertyDatabaseHelper.TABLE_NAME, null, values);
    property.DatabaseId = insertId;
    Properties.put(property.Channel, property);
    return true;
  }
  
  public boolean updateChannelProperty(DianShiChannelProperty property) 
  {
  	boolean result = true;
  	ContentValues values = _getValues(property);
    
    // The id is a long, so it is joined into the where-clause directly and no selection arguments
    // are passed.
    int rowsUpdated = _database.update(
    	DianShiChannelPropertyDatabaseHelper.TABLE_NAME, 
    	values, 
    	DianShiChannelPropertyDatabaseHelper.COLUMN_0_ID + "=" + property.DatabaseId, 
    	null);
    
    // Zero rows means no row has this id, for example when DatabaseId is -1.
    if (rowsUpdated != 1)
    {
    	Log.error("Unexpected number of rows updated: " + rowsUpdated + " for channel with id: " + property.DatabaseId);
    	result = false;
    }
    return result;
  }
  
  public boolean deleteChannelProperty(DianShiChannelProperty property) {
    // Returns true whatever the delete count, and the channel's entry stays in Properties.
    _database.delete(DianShiChannelPropertyDatabaseHelper.TABLE_NAME, DianShiChannelPropertyDatabaseHelper.COLUMN_0_ID + " = " + property.DatabaseId, null);
    return true;
  }
  
  /**
   * Indices follow _allColumns. The two boolean columns become true only when the stored value is
   * exactly 1.
   */
  private DianShiChannelProperty readCursor(Cursor cursor)
  {
  	DianShiChannelProperty property = new DianShiChannelProperty(
      cursor.getLong(0), 
      cursor.getString(1),
      cursor.getInt(2) == 1,
      cursor.getInt(3),
      cursor.getFloat(4),
      cursor.getInt(5) == 1,
      cursor.getString(6),
      cursor.getLong(7),
      cursor.getString(8),
      cursor.getInt(9),
      cursor.getInt(10)
      );
  	
  	return property;
  }
  
  private Map<String, DianShiChannelProperty> _getProperties()
  {
  	Map<String, DianShiChannelProperty> properties = new HashMap<String, DianShiChannelProperty>();

    Cursor cursor = _database.query(DianShiChannelPropertyDatabaseHelper.TABLE_NAME, _allColumns, null, null, null, null, null);
    
    // On an empty table moveToFirst leaves the cursor after the last row, so the loop does not run
    // and an empty map is returned.
    cursor.moveToFirst();
    Log.debug("Retrive channel properties");
    while (!cursor.isAfterLast()) {
      DianShiChannelProperty property = readCursor(cursor);
      // If two rows share a channel value, the row read later replaces the earlier one in the map.
      properties.put(property.Channel, property);
      Log.trace("Adding channel property: " + property.toString());
      cursor.moveToNext();
    }
    // Make sure to close the cursor
    cursor.close();
    return properties;
  }
  
  public List<DianShiChannelProperty> getPropertiesOrderedByTimestamp()
  {
  	List<DianShiChannelProperty> properties = new ArrayList<DianShiChannelProperty>();

    // Builds new objects for every row, separate from those cached in Properties, with the most
    // recent timestamp column value first.
    Cursor cursor = _database.query(
    	DianShiChannelPropertyDatabaseHelper.TABLE_NAME, 
    	_allColumns, null, null, null, null, 
    	DianShiChannelPropertyDatabaseHelper.COLUMN_7_WATCH_TIMESTAMP + " DESC");
    
    cursor.moveToFirst();
    Log.debug("Retrive channel properties");
    while (!cursor.isAfterLast()) {
      DianShiChannelProperty property = readCursor(cursor);
      properties.add(property);
      cursor.moveToNext();
    }
    // Make sure to close the cursor
    cursor.close();
    return properties;
  }
}
