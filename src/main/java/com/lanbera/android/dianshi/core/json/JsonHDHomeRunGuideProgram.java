/*
 * Jackson binding for one guide program. Its helpers build display text from the title, the
 * episode title, and the start and end times, which are converted from UTC to local hour and
 * minute.
 */
package com.lanbera.android.dianshi.core.json;

import com.lanbera.util.Utils;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class JsonHDHomeRunGuideProgram {

	public long StartTime;
	public long EndTime;
	public String Title;
	public String EpisodeTitle;
	public String Synopsis;
	public String ImageURL;
	public String EpisodeNumber;
	public long OriginalAirdate;

	/**
	 * EpisodeTitle is appended only when it is not null; for example, "News" and "Late" give
	 * "News: Late".
	 */
	public String getFriendlyTitle() {
		String t = Title;
		if(EpisodeTitle != null) {
			t += ": " + EpisodeTitle;
		}
		return t;
	}
	
	public String getFriendlyTitleWithBeginEnd() {
		return getFriendlyTitle() + " (" + getBeginEndString() + ")";
	}
	
	public String getBeginEndString() {
		// show real friendly time string instead of UTC.
		return Utils.getLocalHourMinStringFromUTC(StartTime) + " - " + Utils.getLocalHourMinStringFromUTC(EndTime);
	}

	@Override
	public String toString() {
		return Title + "(" + getBeginEndString() + ")";
	}
}
