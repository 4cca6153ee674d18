/*
 * Holds the display settings saved for one channel, such as zoom, aspect ratio, audio track,
 * volume, favorite flag, category, logo and color code, keyed by a channel string. findProperty
 * picks the matching entry out of a loaded list of these records.
 */
package com.lanbera.android.dianshi.core;

import java.util.Iterator;
import java.util.List;

/**
 * Channel property settings that we should save
 * 1. Zoom & Aspect ratio settings
 * 2. Favorite settings
 * 3. Volume settings
 *
 */
public class DianShiChannelProperty {
  public long DatabaseId;
  public String Channel;
  public long Timestamp;
  public boolean Zoom;
  public int AspectRatio;
  public int AudioTrack;
  public float Volume;
  public boolean Favorite;
  public String Category;
  public String Logo;
  public int ColorCode;
  
  public DianShiChannelProperty(long dbid, String channel, boolean zoom, int audiotrack, float volume, boolean favorite, String category, long timestamp, String logo, int colorcode, int aspect_ratio) {
    DatabaseId = -1;
    DatabaseId = dbid;
    Channel = channel;
    Timestamp = timestamp;
    Zoom = zoom;
    AudioTrack = audiotrack;
    Volume = volume;
    Favorite = favorite;
    Category = category;
    Logo = logo;
    ColorCode = colorcode;
    AspectRatio = aspect_ratio;
  }
  
  @Override
  public String toString() {
    return String.format("channel: '%s', timestamp: %d, zoom: %s, audiotrack: %d, volume: %f, favorite: %s, category: '%s', logo: '%s', AR: %d", Channel, Timestamp, Zoom, AudioTrack, Volume, Favorite, Category, Logo, AspectRatio);
  }
  
  /**
   * Linear search that returns the first property whose Channel equals the given string, or null
   * when none matches. Every stored Channel must be non-null, because equals is called on it; a
   * null argument simply matches nothing.
   */
  public static DianShiChannelProperty findProperty(List<DianShiChannelProperty> properties, String channel) {
    Iterator<DianShiChannelProperty> iterator = properties.iterator();
    while (iterator.hasNext()) {
      DianShiChannelProperty p = iterator.next();
      if (p.Channel.equals(channel)) {
        return p;
      }
    }
    
    return null;
  }
}
