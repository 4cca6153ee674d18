/*
 * Value holder that readRequest fills with the country code and channel list of a logo request.
 */
package com.lanbera.android.dianshi.parcel;

import java.util.List;

public class DianShiChannelLogoRequest {
	public String CountryCode;
	public List<MatchChannel> Channels;

	public DianShiChannelLogoRequest(String countryCode,
			List<MatchChannel> channellist) {
		CountryCode = countryCode;
		Channels = channellist;
	}
}
