/*
 * Guide data with a channel name, a Channels array and a Guide array of programs, plus flags for
 * an expected missing current or next program.
 */
package com.lanbera.android.dianshi.core.json;

public class JsonHDHomeRunGuideLineupOld {
	public String GuideName;
	public String Affiliate;
	public String ImageURL;
	public JsonHDHomeRunGuideProgram[] Channels;
	public JsonHDHomeRunGuideProgram[] Guide;
	public JsonHDHomeRunGuideProgram CurrentProgram;
	public JsonHDHomeRunGuideProgram NextProgram;
	
	public boolean ExpectNoCurrentProgram = false;
	public boolean ExpectNoNextProgram = false;
}
