/*
 * Guide data for one channel: its name and number, its programs, and flags for when no current or
 * next program is expected.
 */
package com.lanbera.android.dianshi.core.json;

public class JsonHDHomeRunGuideChannel {
	public String GuideName;
	public String GuideNumber;
	public String Affiliate;
	public String ImageURL;
	public JsonHDHomeRunGuideProgram[] Guide;
	public JsonHDHomeRunGuideProgram CurrentProgram;
	public JsonHDHomeRunGuideProgram NextProgram;
	
	public String getFriendlyName()
	{
		return GuideNumber + "-" + GuideName;
	}
	
	public boolean ExpectNoCurrentProgram = false;
	public boolean ExpectNoNextProgram = false;
}
