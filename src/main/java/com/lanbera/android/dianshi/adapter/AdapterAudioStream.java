/*
 * Lists the audio streams of one player session as rows, each with a 1-based track label and a
 * line giving codec, channels, bitrate, sample rate and language. For each row, the adapter asks
 * the native player for its status string. It marks the row whose stream id matches the audio
 * index in that status as in use. The stream list and session id are fixed at construction.
 */
package com.lanbera.android.dianshi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.common.jni.NativeLibraryAudioVideoPlayer;

import com.lanbera.android.dianshi.core.AudioStreamProperty;
import com.lanbera.instatv.pro.R;
import com.lanbera.util.Log;

import java.util.List;

public class AdapterAudioStream extends BaseAdapter {

	/**
	 * The caller's list itself is kept and read on every call.
	 */
	private List<AudioStreamProperty> _audioStreams;
	private int                       _session_id;
	private Context                   _context;

	public AdapterAudioStream(List<AudioStreamProperty> audioStreams, int session_id, Context context) {

		_audioStreams = audioStreams;
		_session_id   = session_id;
		_context      = context;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		AudioStreamProperty stream = _audioStreams.get(position);

		LayoutInflater inflater = (LayoutInflater)_context
				.getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A fresh row is inflated on every call without reusing convertView, and the native status
		// is queried once per row.
		View v = inflater.inflate(R.layout.item_audio_stream, parent, false);

		// Stays false when the status is null, does not split into exactly four comma-separated
		// fields, or has a first field that is not an integer, so the row then gets no in-use
		// mark.
		Boolean usedAudio = false;

		String status_s = NativeLibraryAudioVideoPlayer.getPlayerStatus(_session_id);
		if (status_s == null) {

			Log.error("Failed to get player status");
		} else {

			String[]status_array = status_s.split(",");
			if (status_array.length != 4) {

				Log.error("Unexpected number of array elements");
			} else {

				try {

					// Only the first of the four fields is used: for a status "2,a,b,c" the stream
					// whose StreamId is 2 is the one marked in use.
					int audio_index = Integer.parseInt(status_array[0]);
					usedAudio = audio_index == stream.StreamId;
				} catch (Exception e) {

					Log.exception(e);
				}

			}
		}


		TextView tv_track = (TextView)v.findViewById(R.id.audio_stream_item_track_number);
		// Labels are 1-based positions, so row 0 reads "Track #1" and, when matched, "Track #1 -
		// In Use".
		String text = "Track #" + (position + 1);
		if (usedAudio) {

			text += " - In Use";
		}
		tv_track.setText(text);

		TextView tv_detail = (TextView)v.findViewById(R.id.audio_stream_item_detail);
		String s = String.format("%s    %d CH    %d KB/S    %d Hz    %s",
				stream.Codec,
				stream.Channels, 
				stream.Bitrate,
				stream.SampleRate,
				stream.Language);
		tv_detail.setText(s);

		return v;
	}

	@Override
	public final int getCount() {
		return _audioStreams.size();
	}

	@Override
	public final Object getItem(int position) {
		return _audioStreams.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

}
