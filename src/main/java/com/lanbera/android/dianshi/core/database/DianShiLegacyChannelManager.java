/*
 * Groups legacy channels by source identifier in a map that is loaded from the database adapter
 * and kept in step with it on save and remove. load opens the adapter, so it must run before the
 * other methods that reach the database. Each group keeps the major and minor order returned by
 * getAllChannel.
 */
package com.lanbera.android.dianshi.core.database;

import android.content.Context;

import com.lanbera.android.dianshi.core.DianShiChannel;
import com.lanbera.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DianShiLegacyChannelManager {

	private Map<String, List<DianShiChannel>> _channels;
	private DianShiLegacyChannelDatabaseAdapter _dba;
	
	public DianShiLegacyChannelManager(Context context)
	{
		_channels = new HashMap<String, List<DianShiChannel>>();
		_dba = new DianShiLegacyChannelDatabaseAdapter(context);
	}

	/**
	 * Always returns true. An exception from opening the database passes to the caller instead.
	 */
	public boolean load() {
		Log.debug("Load channels from database for legacy devices.");
		boolean result = true;
		_dba.open();
		// Clearing first keeps a repeated load from adding the same channels twice.
		_channels.clear();
		
		List<DianShiChannel> channels = _dba.getAllChannel();
		
		List<DianShiChannel> deviceChannels;
		for(DianShiChannel channel : channels)
		{
			deviceChannels = _channels.get(channel.SourceIdentifier);
			if (deviceChannels == null)
			{
				deviceChannels = new ArrayList<DianShiChannel>();
				_channels.put(channel.SourceIdentifier, deviceChannels);
			}
			deviceChannels.add(channel);
		}
		
		Log.debug("Loaded channels: " + channels.size());
		return result;
	}
	
	/**
	 * An unknown identifier gets a fresh empty list that is not stored in the map, so adding to it
	 * changes nothing cached.
	 */
	public List<DianShiChannel> getChannelsForIdentifier(String identifier)
	{
		List<DianShiChannel> list = _channels.get(identifier);
		if (list == null)
			list = new ArrayList<DianShiChannel>();
		return list;
	}
	
	public void removeChannelsWithSource(String sourceIdentifier) 
	{
		// Removes the rows from the database first and then drops the cached group.
		_dba.deleteAll(sourceIdentifier);
		_channels.remove(sourceIdentifier);
	}
	
	public boolean updateChannelLogo(DianShiChannel channel)
	{
		return _dba.updateChannelLogo(channel);
	}
	
	/**
	 * Stops at the first failed save, leaving earlier channels already inserted and the cache
	 * unchanged. Existing rows for this identifier are not deleted, so saving again without
	 * removeChannelsWithSource adds more rows.
	 */
	public boolean saveChannels(String identifier, List<DianShiChannel> channels)
	{
		for (DianShiChannel channel : channels)
		{
			if (!_dba.saveChannel(channel))
				return false;
		}
		// Replaces any cached group for this identifier with the caller's list itself.
		_channels.put(identifier, channels);
		return true;
	}
}
