/*
 * Discovers HDHomeRun devices in the background and attaches a channel list to each one before
 * handing the list to the startup activity. A device that reports a lineup gets an auth id, and
 * its lineup JSON is fetched over HTTP and turned into channels. Other devices take the channels
 * stored for their device id by the legacy channel manager. A client LineupId above zero makes
 * both lineup parsers fetch the client's mock lineup instead of the device's URL. The XML parser
 * builds channels the same way from Program elements.
 */
package com.lanbera.android.dianshi.async_task;

import android.os.AsyncTask;

import com.lanbera.android.dianshi.activity.ActivityStartup;
import com.lanbera.android.dianshi.core.DianShiChannel;
import com.lanbera.android.dianshi.core.DianShiClient;
import com.lanbera.android.dianshi.core.DianShiUtils;
import com.lanbera.android.dianshi.core.database.DianShiLegacyChannelManager;
import com.lanbera.android.dianshi.core.hdhr.HDHomeRunDevice;
import com.lanbera.android.dianshi.core.json.JsonHDHomeRunChannel;
import com.lanbera.util.Log;
import com.lanbera.util.NetUtils;
import com.lanbera.util.XMLUtility;

import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.codehaus.jackson.map.ObjectMapper;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AsyncTaskHDHomeRunDiscover extends AsyncTask<Integer, Void, List<HDHomeRunDevice>> {

	private DianShiClient _client;
	private ActivityStartup _activity;
	
	public AsyncTaskHDHomeRunDiscover(ActivityStartup activity) {
		_client = DianShiClient.getExistingInstance();
		_activity = activity;
	}
	
	/**
	 * Returns null when the fetch or the JSON parse fails; otherwise returns one channel per
	 * lineup entry, in lineup order.
	 */
	private List<DianShiChannel> processDevice(HDHomeRunDevice device) {
		List<DianShiChannel> channels = new ArrayList<DianShiChannel>();
		String url;
		if (_client.LineupId > 0) {
			url = _client.getMockLineup();
		} else {
			url = "http://" + device.IP + "/lineup.json";
		}
		Log.debug("Getting lineup file from: " + url);
		String json_text = NetUtils.sendHttpGet(url);
		if (json_text == null) {
			Log.debug("Unable to get lineup file");
	       	channels = null;
		} else {
			// The raw lineup text is kept on the device even though channels are built from it
			// here.
			device.LineupFileContent = json_text;
    		ObjectMapper mapper = new ObjectMapper();
    		JsonHDHomeRunChannel[] lineup;
    		try {
				lineup = mapper.readValue(json_text, JsonHDHomeRunChannel[].class);
			} catch (Exception e) {
				Log.exception(e);
				return null;
			}
        	Log.debug("Found channels:" + lineup.length);
			for(JsonHDHomeRunChannel c : lineup) {
				boolean favorite;
    			// Only a Favorite value of exactly 1 counts as favorite.
    			if (c.Favorite == 1) {
    				favorite = true;
    			} else {
    				favorite = false;
    			}
    			int v_major = -1;
    			int v_minor = -1;
    			try {
    				String channel_number_text = c.GuideNumber;
    				// "7.1" gives major 7 and minor 1, and "7" gives 7 and -1. In "7." the dot is
    				// the last character, so parseInt("7.") throws and both stay -1; a null
    				// GuideNumber also leaves both at -1.
    				int index_dot = channel_number_text.indexOf(".");
    				if (index_dot > -1 && index_dot < channel_number_text.length()-1) {
    					String major_text = channel_number_text.substring(0, index_dot);
		    			String minor_text = channel_number_text.substring(index_dot+1);
	    				v_major = Integer.parseInt(major_text);
		    			v_minor = Integer.parseInt(minor_text);
    				} else {
		    			v_major = Integer.parseInt(channel_number_text);
    				}
    			} catch (Exception e) {
    				Log.exception(e);
    			}
    			// Physical channel and program id are not known from a lineup and are passed as
    			// -1.
    			DianShiChannel channel = new DianShiChannel(c.GuideName, -1, -1, v_major, v_minor, "virtual");
    			channel.Favorite = favorite;
    			channels.add(channel);
    			// The default stream URL is built from the device IP and the channel number; the
    			// entry's own URL replaces it when present.
    			channel.URL = String.format("http://%s:5004/auto/v%s", device.IP, channel.getChannelNumber());
    			if (c.URL != null) {
    				channel.URL = c.URL;
    			}
    		}
		}
		return channels;
	}

	/**
	 * Same result rules as processDevice but from XML. Any exception while walking the Program
	 * elements discards the whole list and returns null.
	 */
	private List<DianShiChannel> processDeviceXml(HDHomeRunDevice device) {
		List<DianShiChannel> channels = new ArrayList<DianShiChannel>();
		String url;
		if (_client.LineupId > 0) {
			url = _client.getMockLineup();
		} else {
			url = "http://" + device.IP + "/lineup.xml?show=unprotected";
		}
		Log.debug("Getting lineup file from: " + url);
		String xml = NetUtils.sendHttpGet(url);
		if (xml == null) {
			Log.debug("Unable to get lineup file");
	       	channels = null;
		} else {
	        Document document = XMLUtility.readXMLString(xml);
	        if (document == null) {
	        	Log.debug("Failed to read xml string");
	        	channels = null;
	        } else {
		        XPath xpath = XPathFactory.newInstance().newXPath();
		        try {
		        	String expression = "/Lineup/Program";
		        	Element node;
		        	NodeList programs = (NodeList)xpath.evaluate(expression, document,
	                        XPathConstants.NODESET);
		        	for(int i = 0; i < programs.getLength(); i++) {
		        		node = (Element)programs.item(i);
		        		Element number_e = XMLUtility.getFirstSubElement(node, "GuideNumber");
		        		Element name_e = XMLUtility.getFirstSubElement(node, "GuideName");
		        		Element url_e = XMLUtility.getFirstSubElement(node, "URL");
		        		boolean favorite;
		        		// Favorite depends only on whether the element exists, not on its text.
		        		if (XMLUtility.getFirstSubElement(node, "Favorite") != null) {
		        			favorite = true;
		        		} else {
		        			favorite = false;
		        		}
		    			int v_major = -1;
		    			int v_minor = -1;
		    			try {
		    				// A missing GuideNumber element throws here; the inner catch leaves
		    				// the number at -1.-1.
		    				String channel_number_text = number_e.getTextContent();
		    				int index_dot = channel_number_text.indexOf(".");
		    				if (index_dot > -1 && index_dot < channel_number_text.length()-1) {
		    					String major_text = channel_number_text.substring(0, index_dot);
				    			String minor_text = channel_number_text.substring(index_dot+1);
			    				v_major = Integer.parseInt(major_text);
				    			v_minor = Integer.parseInt(minor_text);
		    				} else {
				    			v_major = Integer.parseInt(channel_number_text);
		    				}
		    			} catch (Exception e) {
		    				Log.exception(e);
		    			}
		    			// A missing GuideName element throws outside the inner catch, so the outer
		    			// catch makes the whole result null.
		    			String name = name_e.getTextContent();
		    			Log.trace("Number: " + v_major + "." + v_minor + ", Name: " + name);
		    			DianShiChannel channel = new DianShiChannel(name, -1, -1, v_major, v_minor, "virtual");
		    			channel.Favorite = favorite;
		    			channels.add(channel);
		    			channel.URL = String.format("http://%s:5004/auto/v%s", device.IP, channel.getChannelNumber());
		    			if (url_e != null) {
		    				String channel_url = url_e.getTextContent();
		    				if (channel_url != null) {
		    					channel.URL = channel_url;
		    				}
		    			}
		        	}
		    	} catch (Exception e) {
		    		Log.exception(e);
		    		channels = null;
		    	}
	        }
		}
		return channels;
	}
	
	@Override
	protected List<HDHomeRunDevice> doInBackground(Integer... args) {
		List<HDHomeRunDevice> devices = DianShiUtils.discoverDevice();
		for(HDHomeRunDevice device : devices) {
			List<DianShiChannel> channels;
			if (device.HasLineup) {
				// The auth id is set before the lineup is fetched.
				device.AuthId = DianShiUtils.getDeviceAuthId(device);
		        channels = processDevice(device);
			} else {
		        DianShiLegacyChannelManager cm = _client.LegacyChannelManager;
		        channels = cm.getChannelsForIdentifier(device.DeviceId);
			}
	        // A device without channels is still returned, but setChannel is not called for it.
	        if (channels == null) {
	        	Log.error("No channel found for deivce: " + device.toNameWithIP());
	        	continue;
	        }
	        Log.debug("Found total channels: " + channels.size());
	    	device.setChannel(channels);
		}
		return devices;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected void onPostExecute(List<HDHomeRunDevice> result) {
		// Runs on the UI thread with every discovered device, including those whose channel lookup
		// failed.
		_activity.onDiscoveryFinished(result);
	}	
	      
}
