/*
 * Converts channel lists to and from JSON for the channel list message, handing each single
 * channel to CommonJson. writeRequest builds a request naming a tuner under the LIST_CHANNEL
 * header. readResponse parses a reply, checks its id against LIST_CHANNEL and passes the root node
 * to readChannelList. The logo parcel reuses writeChannelList and readChannelList for its own
 * messages.
 */
package com.lanbera.android.dianshi.parcel;

import com.lanbera.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

public class ChannelListParcel {

	/**
	 * Returns null instead of throwing when serialisation fails. For tuner "T", the result holds
	 * id 0, description "channel list request(0)" and tuner_name "T".
	 */
	public static String writeRequest( String name ) {
		ObjectMapper mapper = new ObjectMapper();
		String result = null;
		try {
			ObjectNode rootNode = mapper.createObjectNode();
			CommonJson.writeHeader(rootNode, DianShiParcelType.LIST_CHANNEL, "channel list request");
			rootNode.put("tuner_name", name);
			result = mapper.writeValueAsString(rootNode);
		}
		catch ( Exception e) {
			e.printStackTrace();
			Log.error( "Failed to write json");
		}
		
		return result;
	}
	
	public static JsonNode writeChannelList( List<MatchChannel> channels ) {
		ObjectMapper mapper = new ObjectMapper();
		ArrayNode arrayNode = mapper.createArrayNode();

		// The array keeps the order of the input list.
		for (MatchChannel channel : channels) {
			JsonNode node = CommonJson.writeChannelNode(channel);
			arrayNode.add(node);
		}
		
		return arrayNode;
	}

	/**
	 * Returns null when the channels field is not an array. Any entry that readChannelNode turns
	 * into null is skipped, so the list can be shorter than the array.
	 */
	public static List<MatchChannel> readChannelList(JsonNode rootNode) {
		MatchChannel c;
		List<MatchChannel> channels = new ArrayList<MatchChannel>();

		JsonNode channelsNode = rootNode.path("channels");
		if (channelsNode == null) {
			channels = null;
		} else if (!channelsNode.isArray()) {
			channels = null;
		} else {
			Iterator<JsonNode> it = channelsNode.iterator();

			while (it.hasNext()) {
				JsonNode node = it.next();
				c = CommonJson.readChannelNode(node);
				if (c == null) {
					Log.error("Unexpected channel, try next");
					continue;
				}

				Log.trace("Found channel: " + c.toString());
				channels.add(c);
			}
		}
		
		return channels;
	}
	
	public static List<MatchChannel> readResponse( String response ) {
		List<MatchChannel> channels = null;
		ObjectMapper m = new ObjectMapper();
		
		try {
			JsonNode rootNode = m.readValue(response, JsonNode.class);
			
			JsonNode idNode = rootNode.path("id");
			if ( idNode==null ) {
			}
			else {
				int id = idNode.getIntValue();
				// A response with any other id yields null, as does text that fails to parse as
				// JSON.
				if ( id != DianShiParcelType.LIST_CHANNEL ) {
					Log.error("Unexpected id: " + id);
				}
				else {
					JsonNode descNode = rootNode.path("description");
					if (descNode != null) {
						Log.debug("description: " + descNode.getTextValue());
	
						channels = readChannelList( rootNode );
					}
				}
			}
		}catch ( Exception e) {
			e.printStackTrace();
			Log.error( "Failed to parse json");
		}
		
		return channels;
	}
}
