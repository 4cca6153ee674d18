/*
 * Command-line check of channel-to-logo matching against saved logo requests read from JSON files.
 * Given one country code argument, it parses each file, keeps requests whose country string
 * contains that code, and looks up every non-blank channel name with DianShiChannelLogoServer.
 * Names with no match are counted in one map, and names that match but lack a logo are counted in
 * another. Only the size of the second map is logged, while the unmatched names are sorted by
 * count and the top 100 are logged with their counts. Any other argument count only logs an error.
 */
package com.lanbera.android.dianshi.driver;

import com.lanbera.android.dianshi.common.DianShiChannelInfo;
import com.lanbera.android.dianshi.common.DianShiChannelLogoServer;
import com.lanbera.android.dianshi.parcel.DianShiChannelLogoParcel;
import com.lanbera.android.dianshi.parcel.DianShiChannelLogoRequest;
import com.lanbera.android.dianshi.parcel.MatchChannel;
import com.lanbera.util.Log;
import com.lanbera.util.Utils;

import java.io.File;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class LogoTestDriver {

	/**
	 * Matches when the code appears anywhere in the request's country string, so one request can
	 * count for several codes.
	 */
	private static boolean hasCountry(String country_request, String country_code) {
		return country_request.contains(country_code);
	}

	/**
	 * Orders keys by their count in base, highest first, for the TreeMap that ranks unmatched
	 * names.
	 */
	static class ValueComparator implements Comparator<String> {
		 
	    Map<String, Integer> base;
	    public ValueComparator(Map<String, Integer> base) {
	        this.base = base;
	    }
	 
	    // Note: this comparator imposes orderings that are inconsistent with equals.    
	    public int compare(String a, String b) {
	        // Every compared key must be in base: a missing key makes get return null, and
	        // unboxing it throws.
	        if (base.get(a) >= base.get(b)) {
	            return -1;
	        } else {
	            return 1;
	        } // returning 0 would merge keys
	    }
	}
	
	public static void main(String args[]) {
		Log.painfullySlowMode(true);

		Map<String, Integer> UnmatchedChannelStat = new HashMap<String, Integer>();
		Map<String, Integer> MatchedUnknownChannelStat = new HashMap<String, Integer>();

		// The folder of saved requests; -Dlogo.test.folder points it elsewhere.
		String testFolder = System.getProperty("logo.test.folder", "/Users/someuser/src/dianshi-test/instatv-logo-20140131");
		List<String> files = Utils.recursivelyGetFileName(testFolder, "[^^]+.json");
		
		if (args.length == 1) {
			final String country_code = args[0].toLowerCase();
			Log.debug("Found total: " + files.size() + " files");
			for (final String path : files) {
				File f = new File(path);
				DianShiChannelLogoRequest request = DianShiChannelLogoParcel.readRequest(Utils.readFileToString(f, "\n"));
				// Files that fail to parse or carry no country code are skipped rather than
				// stopping the run.
				if (request == null || request.CountryCode == null) {
					continue;
				}
				String country_request = request.CountryCode.toLowerCase();
				if (!hasCountry(country_request, country_code)) {
					continue;
				}
				Log.debug("test file: " + path);
				if (request.Channels.size() == 0) {
					Log.debug("Empty test file");
					continue;
				}
				for (MatchChannel ch : request.Channels) {
					// Blank names are neither looked up nor counted.
					if (ch.Name.trim().length() == 0) {
						continue;
					}
					if (ch.Name.endsWith("WNED-HD")) {
						Log.debug("break me");
					}
					// The lowercased request string, not the argument, is passed as the country
					// for the lookup.
					final DianShiChannelInfo info = DianShiChannelLogoServer.getChannelInfo(
						country_request, ch.Name);
					if (info == null) {
						Log.debug("Channel is unmatched: '" + ch.Name + "'");
						// Tallies each unmatched name: the first sighting stores 1 and later ones
						// add 1, so the same name in three files ends at 3.
						if (UnmatchedChannelStat.containsKey(ch.Name)) {
							Integer i = UnmatchedChannelStat.get(ch.Name);
							UnmatchedChannelStat.put(ch.Name, i + 1);
						} else {
							UnmatchedChannelStat.put(ch.Name, 1);
						}
					} else {
						// Names that match but have a null logo are tallied separately; matched
						// names with a logo are not counted.
						if (info.Logo == null) {
							if (MatchedUnknownChannelStat.containsKey(ch.Name)) {
								Integer i = MatchedUnknownChannelStat.get(ch.Name);
								MatchedUnknownChannelStat.put(ch.Name, i + 1);
							} else {
								MatchedUnknownChannelStat.put(ch.Name, 1);
							}
						}
					}
				}
			}
			Log.debug("Known no-logo channel: " + MatchedUnknownChannelStat.size());
			ValueComparator byCount =  new ValueComparator(UnmatchedChannelStat);
	        TreeMap<String, Integer> sorted_map = new TreeMap<String, Integer>(byCount);
	        // putAll inserts through the comparator, so iteration below runs from the highest
	        // count down.
	        sorted_map.putAll(UnmatchedChannelStat);
	        int count = 0;
	        for (final String key : sorted_map.keySet()) {
				// The count is read from the original map because the comparator never returns 0,
				// so a get on sorted_map would not find the key.
				Integer value = UnmatchedChannelStat.get(key);
				Log.debug(count++ + ", Key: '" + key + "', value: " + value);
				// count starts at 0 and is incremented after logging, so entries 0 through 99 are
				// logged before the break.
				if (count == 100) {
					break;
				}
			}
		} else {
			Log.error("Unexpected args length");
		}
	}
        
}
