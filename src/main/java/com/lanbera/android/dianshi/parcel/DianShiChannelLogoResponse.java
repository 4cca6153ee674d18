/*
 * Value holder that readResponse fills with the baseURL value and the channel list read with it.
 */
package com.lanbera.android.dianshi.parcel;

import java.util.List;

public class DianShiChannelLogoResponse {
	public String Path;
	
	public List<MatchChannel> Channels;

	public DianShiChannelLogoResponse(
			String path, List<MatchChannel> channellist) {
		Path = path;
		Channels = channellist;
	}
}
