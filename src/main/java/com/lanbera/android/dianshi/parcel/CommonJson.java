/*
 * Holds the JSON pieces shared by the parcel classes: the id and description header that each
 * whole message carries, and the field layout of a single channel. writeHeader is called by each
 * writer here that builds a whole message. writeChannelNode and readChannelNode are the two halves
 * of the per-channel format that ChannelListParcel loops over.
 */
package com.lanbera.android.dianshi.parcel;

import com.lanbera.util.Log;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ObjectNode;

public class CommonJson {

	public static final String	Id			= "id";
	public static final String	Description	= "description";

	public static final String	KY_TRUE		= "KY_TRUE";
	public static final String	KY_FALSE	= "KY_FALSE";

	/**
	 * Builds a message that carries only the header; returns null if serialisation fails.
	 */
	public static String simpleRequest(int type, String description) {
		ObjectMapper mapper = new ObjectMapper();
		String result = null;
		try {
			ObjectNode rootNode = mapper.createObjectNode();
			CommonJson.writeHeader(rootNode, type, description);
			result = mapper.writeValueAsString(rootNode);
		} catch (Exception e) {
			e.printStackTrace();
			Log.error("Failed to parse json");
		}

		return result;
	}

	/**
	 * The type goes into the id field and is also appended to the description, so type 4 with
	 * "logo response" gives the description "logo response(4)".
	 */
	public static void writeHeader(ObjectNode node, int type, String desc) {
		node.put(Id, type);
		node.put(Description, new StringBuilder().append(desc).append("(")
				.append(type).append(")").toString());
	}

	/**
	 * Modulation and bandwidth are written here but are not read back by readChannelNode, and
	 * IconName travels under the logo key. Returns null if building the node throws.
	 */
	public static JsonNode writeChannelNode(MatchChannel channel) {
		ObjectMapper mapper = new ObjectMapper();

		ObjectNode node = null;
		try {
			node = mapper.createObjectNode();

			node.put("name", channel.Name);
			node.put("physical", channel.PhysicalChannel);

			node.put("program_id", channel.ProgramId);
			node.put("logical_major", channel.LogicalMajor);
			node.put("logical_minor", channel.LogicalMinor);
			node.put("signal_source", channel.SignalSource);
			node.put("modulation", channel.Modulation);
			node.put("bandwidth", channel.Bandwidth);
			
			node.put("logo", channel.IconName);

		} catch (Exception e) {
			e.printStackTrace();
			Log.info("Failed to parse json");
			node = null;
		}

		return node;
	}

	/**
	 * Builds a MatchChannel from the name, physical, program_id, signal_source, logical_major and
	 * logical_minor fields, then sets IconName from logo. A null result makes readChannelList skip
	 * the entry.
	 */
	public static MatchChannel readChannelNode( JsonNode node ) {
		JsonNode nameNode = node.path("name");
		if (nameNode == null) {
			return null;
		}
		String name = nameNode.getTextValue();

		JsonNode phyNode = node.path("physical");
		if (phyNode == null) {
			return null;
		}
		int phy = phyNode.getIntValue();

		JsonNode pidNode = node.path("program_id");
		if (pidNode == null) {
			return null;
		}
		int program_id = pidNode.getIntValue();

		JsonNode sourceNode = node.path("signal_source");
		if (sourceNode == null) {
			return null;
		}
		String signal_source = sourceNode.getTextValue();

		JsonNode majorNode = node.path("logical_major");
		if (majorNode == null) {
			return null;
		}
		int major = majorNode.getIntValue();

		JsonNode minorNode = node.path("logical_minor");
		if (minorNode == null) {
			return null;
		}
		int minor = minorNode.getIntValue();

		JsonNode encNode = node.path("encrypted");
		if (encNode == null) {
			return null;
		}
		encNode.getIntValue();

		// The constructor takes the signal source last, after the logical numbers, in a different
		// order from the reads above.
		MatchChannel c = new MatchChannel(name, phy, program_id, major, minor,
				signal_source);
		
		JsonNode LogoNode = node.path("logo");
		if ( LogoNode!=null ) {
			c.IconName = LogoNode.getTextValue();
		}
		
		return c;
	}
}
