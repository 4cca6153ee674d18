/*
 * Jackson binding for a device's discovery reply; unknown JSON properties are skipped.
 */
package com.lanbera.android.dianshi.core.json;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class JsonHDHomeRunDiscovery {

	public String DeviceID;	
	public String DeviceAuth;
	public String LineupURL;
}
