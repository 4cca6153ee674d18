/*
 * Message type codes, written by CommonJson.writeHeader as the id field of each message header.
 */
package com.lanbera.android.dianshi.parcel;

public class DianShiParcelType {
	
	public static int LIST_CHANNEL	= 0;

	public static int STREAM		= 1;
	public static int STATUS		= 2;
	
	public static int GET_GUIDE		= 3;
	public static int LOGO			= 4;
	public static int STOP			= 5;
	
	public static int LIST_TUNER	= 6;
}
