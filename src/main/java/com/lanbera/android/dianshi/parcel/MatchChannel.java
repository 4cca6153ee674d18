package com.lanbera.android.dianshi.parcel;

import java.util.List;

/**
 * Simple structure for storing the Channel Info.
 */
public class MatchChannel {
    
    /**
     * Positions matter: the trailing numbers show each constant's ordinal, so inserting or
     * reordering constants shifts every value after it.
     */
    public enum DianShiSignalSourceType {
        SIGNAL_SOURCE_UNKNOWN,                              // = 0,    Unknown signal source
        SIGNAL_SOURCE_ANTENNA_8VSB,                         // = 1,    Over-the-air 8VSB
        SIGNAL_SOURCE_CLEARQAM_STANDARD_OR_IRC,             // = 2,    Clear-QAM with standard or IRC channel numbering plan
        SIGNAL_SOURCE_CLEARQAM_HRC,                         // = 3,    Clear-QAM with HRC channel numbering plan
        SIGNAL_SOURCE_ANTENNA_DVBT_EU,                      // = 4,    Over-the-air DVB-T (EU)
        SIGNAL_SOURCE_ANTENNA_DVBT_TW,                      // = 5,    Over-the-air DVB-T (TW)
        SIGNAL_SOURCE_ANTENNA_DVBT_AU,                      // = 6,    Over-the-air DVB-T (AU)
        SIGNAL_SOURCE_HDHR_US_BCAST,                        // = 7,    HDHomeRun US Broadcast signal source
        SIGNAL_SOURCE_HDHR_US_CABLECARD,                    // = 8,    HDHomeRun US Cable Card signal source
        SIGNAL_SOURCE_HDHR_US_CABLE_STD,                    // = 9,    HDHomeRun US Cable with standard channel numbers
        SIGNAL_SOURCE_HDHR_US_CABLE_IRC,                    // = 10,   HDHomeRun US Cable with IRC channel numbers
        SIGNAL_SOURCE_HDHR_US_CABLE_STD_OR_IRC,             // = 11,   HDHomeRun US Cable with either IRC or STD channel number plan
        SIGNAL_SOURCE_HDHR_US_CABLE_HRC,                    // = 12,   HDHomeRun US Cable with HRC channel numbers
        SIGNAL_SOURCE_HDHR_KR_BCAST,                        // = 13,   HDHomeRun KR Broadcast signal source
        SIGNAL_SOURCE_HDHR_KR_CABLE,                        // = 14,   HDHomeRun KR Cable signal source
        SIGNAL_SOURCE_HDHR_AU_BCAST,                        // = 15,
        SIGNAL_SOURCE_HDHR_AU_CABLE,                        // = 16,
        SIGNAL_SOURCE_HDHR_EU_BCAST,                        // = 17,
        SIGNAL_SOURCE_HDHR_EU_CABLE,                        // = 18,
        SIGNAL_SOURCE_HDHR_TW_BCAST,                        // = 19,
        SIGNAL_SOURCE_HDHR_TW_CABLE,                        // = 20,
        SIGNAL_SOURCE_HDHR_VIRTUAL,                         // = 21,   HDHomeRun Virtual device
    }
    
    // Channel information
    // Name and URL
    public String Name;                    // Name of channel
    public String URL;                     // Streaming URL
    public String IconName;
    
    // Tuning information
    public int PhysicalChannel;            // Physical channel number
    public int ProgramId;                  // Program ID
    
    // Optional. If these are positive they are used
    public int LogicalMajor;               // Logical Major number
    public int LogicalMinor;               // Logical Minor number
    
    // Database
    public long UriId = -1;                // Uri ID for database access
    public long DatabaseId = -1;           // Database ID for database access
    
    // Channel Line up
    public String SourceIdentifier;        // Channel provider ID
    
    // Device connection
    public String SignalSource = "us-bcast"; // Connection type of channel
    public int Modulation = 0;             // Modulation
    public int Bandwidth = 0;              // Bandwidth

    @Override
    public String toString() {
        return String.format("identifier: '%s', physical: %d:%d, logical: %d.%d, name: '%s', icon: '%s'",
                SourceIdentifier, PhysicalChannel, ProgramId, LogicalMajor, LogicalMinor, Name, IconName);
    }
    
    public String toFriendlyString() {
        return String.format("%s - %s", getChannelNumber(), Name); 
    }

    /**
     * A null name is replaced with "(no name)" so toFriendlyString and toString never print "null"
     * for it. SourceIdentifier is left unset here.
     */
    public MatchChannel(String name, int physical_channel, int program_id, int logical_major, int logical_minor, String signal_source) {
        if (name == null) {
            this.Name = "(no name)";
        } else {
            this.Name = name;
        }
        
        this.PhysicalChannel = physical_channel;
        this.ProgramId = program_id;
        this.LogicalMajor = logical_major;
        this.LogicalMinor = logical_minor;
        this.SignalSource = signal_source;
    }
    
    /**
     * Matches on physical channel and program ID only, so two entries with different logical
     * numbers or lineups still count as the same channel.
     */
    public boolean isSameChannel(MatchChannel c) {
        return c.PhysicalChannel == this.PhysicalChannel && c.ProgramId == this.ProgramId;
    }
    
    /**
     * Throws NullPointerException if the other channel's SourceIdentifier is null, since equals is
     * called on it.
     */
    public boolean isIdenticalTo(MatchChannel c) {
        return c.PhysicalChannel == this.PhysicalChannel && c.ProgramId == this.ProgramId &&
                c.LogicalMajor == this.LogicalMajor && c.LogicalMinor == this.LogicalMinor &&
                c.SourceIdentifier.equals(this.SourceIdentifier);
    }

    /**
     * Prefers the virtual number, for example 7.1, and falls back to the physical form, for
     * example 33:3. Returns null when neither is set.
     */
    public String getChannelNumber() {
        String s = getVirtualChannelNumber();
        return s == null ? getPhysicalChannelNumber() : s;
    }
    
    /**
     * A minor number of zero or less is dropped: major 7 with minor 0 gives "7", and major 7 with
     * minor 2 gives "7.2".
     */
    public String getVirtualChannelNumber() {
        return this.LogicalMajor > 0 ?
                (this.LogicalMinor > 0 ? this.LogicalMajor + "." + this.LogicalMinor : String.valueOf(this.LogicalMajor)) : null;
    }
    
    public String getPhysicalChannelNumber() {
        // Both parts must be at least 1. Physical channel 33 with program 0 gives null, not
        // "33:0".
        return this.PhysicalChannel >= 1 && this.ProgramId >= 1 ? this.PhysicalChannel + ":" + this.ProgramId : null;
    }
    
    /**
     * Returns the first list entry with the same physical channel and program ID, or null if there
     * is none. An empty list gives null.
     */
    public static MatchChannel findChannel(List<MatchChannel> channels, MatchChannel channelLogoInfo) {
        MatchChannel channel = null;
        for ( int i = 0; i < channels.size(); i++ ) {
            channel = channels.get(i);
            
            if ( channelLogoInfo.isSameChannel(channel) ) {
                return channel;
            }
            
        }
        
        return null;
    }
    
}
