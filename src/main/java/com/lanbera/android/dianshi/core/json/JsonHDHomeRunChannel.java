/*
 * Jackson binding for one lineup channel entry; undeclared JSON fields are skipped rather than
 * failing.
 */
package com.lanbera.android.dianshi.core.json;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class JsonHDHomeRunChannel {

	public String GuideName;	
	public String GuideNumber;
	public String URL;
	public int DRM;
	public int Favorite;
}
