/*
 * Serialises the channel logo exchange: a request carrying a country code and a channel list, and
 * a response carrying a base path and a channel list, each with a writer and a reader. Both
 * writers stamp the LOGO header through CommonJson and embed the array built by
 * ChannelListParcel.writeChannelList. Both readers parse the text and use
 * ChannelListParcel.readChannelList for the channels. Every method here returns null when JSON
 * handling throws.
 */
package com.lanbera.android.dianshi.parcel;

import com.lanbera.util.Log;

import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ObjectNode;

public class DianShiChannelLogoParcel {
	
	/**
	 * The countries string is stored under country_code as given.
	 */
	public static String writeRequest(String countries, List<MatchChannel> channels) {
		ObjectMapper mapper = new ObjectMapper();
		String result;

		try {
			ObjectNode rootNode = mapper.createObjectNode();
			CommonJson.writeHeader(rootNode, DianShiParcelType.LOGO, "channel logo response");
			rootNode.put("country_code", countries);
			JsonNode channelsNode = ChannelListParcel.writeChannelList(channels);
			rootNode.put("channels", channelsNode);

			result = mapper.writeValueAsString(rootNode);
		} catch (Exception e) {
			Log.exception(e);
			Log.error("Failed to write json");
			return null;
		}
		return result;
	}
	
	/**
	 * Builds the response from baseURL and the channel list without checking the id header.
	 * Channels is null in the result when the channels field is not an array.
	 */
	public static DianShiChannelLogoResponse readResponse(String response) {
		DianShiChannelLogoResponse result = null;
		ObjectMapper m = new ObjectMapper();
		
		try {
			JsonNode rootNode = m.readValue(response, JsonNode.class);
			
			JsonNode countryNode = rootNode.path("country_code");
			if ( countryNode==null ) {
			}
			else {
				JsonNode baseNode = rootNode.path("baseURL");
				if ( baseNode==null ) {
				}
				else {
					List<MatchChannel> channels = ChannelListParcel.readChannelList( rootNode );
					result = new DianShiChannelLogoResponse(baseNode.getTextValue(), channels);
				}
			}
		}catch ( Exception e) {
			e.printStackTrace();
			Log.error( "Failed to parse json");
		}
		
		return result;
	}
	
	/**
	 * As in readResponse, the id header is not checked, and Channels is null when the channels
	 * field is not an array.
	 */
	public static DianShiChannelLogoRequest readRequest(String response) {
		DianShiChannelLogoRequest result = null;
		ObjectMapper m = new ObjectMapper();
		
		try {
			JsonNode rootNode = m.readValue(response, JsonNode.class);
			
			JsonNode countryNode = rootNode.path("country_code");
			if ( countryNode==null ) {
			}
			else {
				String country_code = countryNode.getTextValue();
				
				List<MatchChannel> channels = ChannelListParcel.readChannelList( rootNode );
				result = new DianShiChannelLogoRequest(country_code, channels);
			}
		}catch ( Exception e) {
			e.printStackTrace();
			Log.error( "Failed to parse json");
		}
		
		return result;
	}
	
	/**
	 * The response's Path is written under baseURL, the key readResponse reads back into Path.
	 */
	public static String writeResponse(DianShiChannelLogoResponse response) {
		ObjectMapper mapper = new ObjectMapper();
		String result;

		try {
			ObjectNode rootNode = mapper.createObjectNode();
			CommonJson.writeHeader(rootNode, DianShiParcelType.LOGO, "logo response");
			
			JsonNode channels = ChannelListParcel.writeChannelList( response.Channels );
			
			rootNode.put("baseURL", response.Path);
			
			rootNode.put("channels", channels);

			result = mapper.writeValueAsString(rootNode);
		} catch (Exception e) {
			Log.exception(e);
			Log.error("Failed to parse json");
			return null;
		}
		return result;
	}
}
