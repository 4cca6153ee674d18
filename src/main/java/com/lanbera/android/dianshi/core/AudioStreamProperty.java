package com.lanbera.android.dianshi.core;

/**
 * Audio stream properties
 * Audio stream means an audio track
 * Different audio track might has separate audio bitrate/channel/codec/sample settings
 * 
 */
public class AudioStreamProperty {
  /**
   * One instance per audio track; the stream id tells apart tracks of the same program, which may
   * differ in codec, channels, sample rate and bitrate.
   */
  public int StreamId;
  public String Codec;
  public int Channels;
  public int SampleRate;
  public int Bitrate;
  public String Language;
  
  public AudioStreamProperty(int streamid, String codec, int channel, int samplerate, int bitrate, String language) {
    StreamId = streamid;
    Codec = codec;
    Channels = channel;
    SampleRate = samplerate;
    Bitrate = bitrate;
    Language = language;
  }
  
  @Override
  public String toString() {
    // The stream id is left out of this text, so two tracks with equal settings print the same.
    return String.format("Codec: %s, Bitrate: %d, Sample Rate: %d, Channels: %d, Language: %s", Codec, Bitrate, SampleRate, Channels, Language);
  }
}
