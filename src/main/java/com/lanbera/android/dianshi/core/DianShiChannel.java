/*
 * Models one tuned TV channel (physical frequency plus program id, an optional logical
 * "major.minor" number, a name and a logo) and the devices that can receive it. It formats display
 * numbers by preferring the logical number and falling back to the physical one, and it orders
 * channels by logical number through a shared comparator. toJsonString and fromJsonString
 * round-trip a subset of the fields through a flat JSON object, and readChannelNode rebuilds a
 * channel from that object. setGuide caches guide data under the instance lock and derives the
 * start time of the current program from it.
 */
package com.lanbera.android.dianshi.core;

import com.lanbera.android.dianshi.core.hdhr.HDHomeRunDevice;
import com.lanbera.android.dianshi.core.json.JsonHDHomeRunGuideChannel;
import com.lanbera.util.Log;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ObjectNode;

public class DianShiChannel {
  public static enum DianShiSignalSourceType {
    SIGNAL_SOURCE_UNKNOWN,
    SIGNAL_SOURCE_ANTENNA_8VSB,
    SIGNAL_SOURCE_CLEARQAM_STANDARD_OR_IRC,
    SIGNAL_SOURCE_CLEARQAM_HRC,
    SIGNAL_SOURCE_ANTENNA_DVBT_EU,
    SIGNAL_SOURCE_ANTENNA_DVBT_TW,
    SIGNAL_SOURCE_ANTENNA_DVBT_AU,
    SIGNAL_SOURCE_HDHR_US_BCAST,
    SIGNAL_SOURCE_HDHR_US_CABLECARD,
    SIGNAL_SOURCE_HDHR_US_CABLE_STD,
    SIGNAL_SOURCE_HDHR_US_CABLE_IRC,
    SIGNAL_SOURCE_HDHR_US_CABLE_STD_OR_IRC,
    SIGNAL_SOURCE_HDHR_US_CABLE_HRC,
    SIGNAL_SOURCE_HDHR_KR_BCAST,
    SIGNAL_SOURCE_HDHR_KR_CABLE,
    SIGNAL_SOURCE_HDHR_AU_BCAST,
    SIGNAL_SOURCE_HDHR_AU_CABLE,
    SIGNAL_SOURCE_HDHR_EU_BCAST,
    SIGNAL_SOURCE_HDHR_EU_CABLE,
    SIGNAL_SOURCE_HDHR_TW_BCAST,
    SIGNAL_SOURCE_HDHR_TW_CABLE,
    SIGNAL_SOURCE_HDHR_VIRTUAL
  };
  
  public List<HDHomeRunDevice> Devices;
  public String DeviceIds;
  public long DatabaseId; // Database ID
  public int PhysicalChannel;
  public int ProgramId;
  public String Name;
  public int LogicalMajor;
  public int LogicalMinor;
  public String SourceIdentifier;
  public boolean Special;
  public String URL;
  public String IconName;
  public String SignalSource;
  public boolean Favorite;
  public int Modulation;
  public int Bandwidth;
  private JsonHDHomeRunGuideChannel _guide;
  
  public long UriId;
  public long CurrentProgramStart; // Current program start time
  
  /**
   * A null name is replaced with "(no name)" so that toString and toFriendlyString always have
   * text to show; Devices starts as an empty list and both ids start at -1.
   */
  public DianShiChannel(String name,
                        int physical_channel,
                        int program_id,
                        int logical_major,
                        int logical_minor,
                        String signal_source) {
    Devices = new ArrayList<HDHomeRunDevice>();
    UriId = -1;
    DatabaseId = -1;
    SignalSource = "us-bcast";
    Modulation = 0;
    Bandwidth = 0;
    Favorite = false;
    if (name == null) {
      Name = "(no name)";
    } else {
      Name = name;
    }
    PhysicalChannel = physical_channel;
    ProgramId = program_id;
    LogicalMajor = logical_major;
    LogicalMinor = logical_minor;
    SignalSource = signal_source;
  }
  
  @Override
  public String toString() {
    return String.format("identifier: '%s', physical: %d:%d, logical: %d.%d, name: '%s', icon: '%s'",
                         SourceIdentifier, PhysicalChannel, ProgramId, LogicalMajor, LogicalMinor, Name, IconName);
  }
  
  /**
   * The guide must be non-null because its CurrentProgram is read right away; CurrentProgramStart
   * becomes -1 when the guide has no current program. setGuide and getGuide share the instance
   * lock.
   */
  synchronized public void setGuide(JsonHDHomeRunGuideChannel guide) {
    _guide = guide;
    if (_guide.CurrentProgram == null) {
      CurrentProgramStart = -1;
    } else {
      CurrentProgramStart = _guide.CurrentProgram.StartTime;
    }
  }
  
  synchronized public JsonHDHomeRunGuideChannel getGuide() {
    return _guide;
  }
  
  /**
   * Returns: channel number - channel name
   * @return
   */
  public String toFriendlyString() {
    // If neither a logical nor a physical number is valid, getChannelNumber returns null and the
    // text becomes "null - Name".
    return String.format("%s - %s", getChannelNumber(), Name);
  }
  
  /**
   * Compare whether two channels are the same
   * @param c
   * @return
   */
  public boolean isSameChannel(DianShiChannel c) {
    // Identity here is the physical channel plus program id only, so the same stream with
    // different logical numbers or names still counts as the same channel.
    return (c.PhysicalChannel == PhysicalChannel && c.ProgramId == ProgramId);
  }
  
  /**
   * The argument's SourceIdentifier must be non-null, since equals is called on it.
   */
  public boolean isIdenticalTo(DianShiChannel c) {
    return (c.PhysicalChannel == PhysicalChannel &&
            c.ProgramId == ProgramId &&
            c.LogicalMajor == LogicalMajor &&
            c.LogicalMinor == LogicalMinor &&
            c.SourceIdentifier.equals(SourceIdentifier));
  }
  
  public String getChannelNumber() {
    // Prefers the logical number and falls back to physical. With major 0 and minor 0 but physical
    // 15 and program 3, the result is "15:3".
    String channel = getVirtualChannelNumber();
    if (channel == null) {
      channel = getPhysicalChannelNumber();
    }
    return channel;
  }
  
  public String getVirtualChannelNumber() {
    String channel = null;
    // A major of 0 or less means no logical number and yields null. A minor of 0 or less is
    // dropped, so 7 with minor -1 gives "7", while 7 with minor 2 gives "7.2".
    if (LogicalMajor > 0) {
      if (LogicalMinor > 0) {
        channel = new StringBuilder().append(LogicalMajor).append(".").append(LogicalMinor).toString();
      } else {
        channel = new StringBuilder().append(LogicalMajor).toString();
      }
    }
    return channel;
  }
  
  public String getPhysicalChannelNumber() {
    String channel = null;
    // Both parts must be at least 1; otherwise null is returned so callers can tell that there is
    // no usable number.
    if (PhysicalChannel >= 1 && ProgramId >= 1) {
      channel = PhysicalChannel + ":" + ProgramId;
    }
    return channel;
  }
  
  /**
   * Sorts by LogicalMajor first. Within one major, a minor of -1 sorts before any other minor, so
   * 7 (minor -1) comes before 7.1, which comes before 7.2.
   */
  public static final Comparator<DianShiChannel> COMPARATOR = new Comparator<DianShiChannel>() {
    @Override
    public int compare(DianShiChannel c1, DianShiChannel c2) {
      // sort channel based on LogicalMajor & LogicalMinor
      if (c1.LogicalMajor == c2.LogicalMajor) {
        if (c1.LogicalMinor == c2.LogicalMinor) {
          return 0;
        } else if (c1.LogicalMinor == -1) {
          return -1;
        } else if (c2.LogicalMinor == -1) {
          return 1;
        }
        return c1.LogicalMinor - c2.LogicalMinor;
      }
      return c1.LogicalMajor - c2.LogicalMajor;
    }
  };

  /**
   * Linear scan that returns the first entry with the same physical channel and program id, or
   * null when none matches.
   */
  public static DianShiChannel findChannel(List<DianShiChannel> channels,
                                           DianShiChannel channel) {
    for (int i = 0; i < channels.size(); i++) {
      DianShiChannel c = channels.get(i);
      if (channel.isSameChannel(c)) {
        return c;
      }
    }
    return null;
  }
  
  public static String toJsonString(DianShiChannel channel) {
    ObjectMapper mapper = new ObjectMapper();
    ObjectNode rootNode = null;
    String s;
    try {
      // Only these keys are written, so DatabaseId, Favorite, SourceIdentifier, URL and guide data
      // are not kept. Devices is flattened into one comma-separated id string.
      rootNode = mapper.createObjectNode();
      rootNode.put("name", channel.Name);
      rootNode.put("physical", channel.PhysicalChannel);
      rootNode.put("program_id", channel.ProgramId);
      rootNode.put("signal_source", channel.SignalSource);
      rootNode.put("logical_major", channel.LogicalMajor);
      rootNode.put("logical_minor", channel.LogicalMinor);
      rootNode.put("logo", channel.IconName);
      rootNode.put("devices", DianShiUtils.getDeviceIdString(channel.Devices, ","));
      s = mapper.writeValueAsString(rootNode);
    } catch (Exception e) {
      e.printStackTrace();
      Log.info("Failed to parse json");
      // On any serialization error the stack trace is printed and null is returned instead of a
      // string.
      return null;
    }
    return s;
  }
  
  /**
   * Reads back the keys that toJsonString writes. The device ids stay as raw text in DeviceIds,
   * and Devices is left as the empty list from the constructor.
   */
  private static DianShiChannel readChannelNode(JsonNode node) {
    String name = null;
    int physical = -1;
    int program_id = -1;
    String device_ids = null;
    String signal_source = null;
    int logical_major = -1;
    int logical_minor = -1;

    JsonNode name_node = node.path("name");
    if (name_node == null) return null;
    name = name_node.getTextValue();
    
    JsonNode physical_node = node.path("physical");
    if (physical_node == null) return null;
    physical = physical_node.getIntValue();
    
    JsonNode program_id_node = node.path("program_id");
    if (program_id_node == null) return null;
    program_id = program_id_node.getIntValue();
    
    JsonNode devices_node = node.path("devices");
    if (devices_node == null) return null;
    device_ids = devices_node.getTextValue();
    
    JsonNode signal_source_node = node.path("signal_source");
    if (signal_source_node == null) return null;
    signal_source = signal_source_node.getTextValue();
    
    JsonNode logical_major_node = node.path("logical_major");
    if (logical_major_node == null) return null;
    logical_major = logical_major_node.getIntValue();
    
    JsonNode logical_minor_node = node.path("logical_minor");
    if (logical_minor_node == null) return null;
    logical_minor = logical_minor_node.getIntValue();
    
    DianShiChannel channel = new DianShiChannel(name, physical, program_id, logical_major, logical_minor, signal_source);
    channel.DeviceIds = device_ids;

    // Read after construction because the constructor takes no logo.
    JsonNode logo_node = node.path("logo");
    if (logo_node != null) {
      channel.IconName = logo_node.getTextValue();
    }
    
    return channel;
  }
  
  /**
   * Any parse failure is logged with the offending text and gives null, so callers must check the
   * result.
   */
  public static DianShiChannel fromJsonString(String json_text) {
    try {
      ObjectMapper m = new ObjectMapper();
      JsonNode node = m.readValue(json_text, JsonNode.class);
      return readChannelNode(node);
    } catch (Exception e) {
      Log.exception(e);
      Log.error("Failed to parse json string: " + json_text);
    }

    return null;
  }
}
