/*
 * Binds a list of TV channels to tiles in a TvGridView, sizing each tile and its text from the
 * grid's cell size. A tile shows the channel's logo when its property names a readable image file
 * in the logo folder, and otherwise the channel number in large text. Special channels show only
 * their name, in the number slot. Properties come from the client's property manager keyed by
 * channel number. Channels without a number get a default property with no logo.
 */
package com.lanbera.android.dianshi.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbera.android.common.AndroidUtils;
import com.lanbera.android.dianshi.channel.TvGridView;
import com.lanbera.android.dianshi.core.DianShiChannel;
import com.lanbera.android.dianshi.core.DianShiChannelProperty;
import com.lanbera.android.dianshi.core.DianShiClient;
import com.lanbera.instatv.pro.R;
import com.lanbera.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AdapterDianShiChannel extends BaseAdapter {

	private DianShiClient      _client;
	private List<DianShiChannel> _channels = new ArrayList<DianShiChannel>();
	private Context _context;

	public AdapterDianShiChannel(Context context) {

		_context = context;
		_client = DianShiClient.getExistingInstance();
	}

	/**
	 * Copies the given channels into the adapter's own list, so later changes to the caller's list
	 * are not seen until the next call, then tells the grid to redraw.
	 */
	public void updateChannel(List<DianShiChannel> channels) {

		_channels.clear();
		_channels.addAll(channels);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The parent must be a TvGridView, since its cell dimensions drive every size set below.
		TvGridView gv = (TvGridView)parent;
		DianShiChannel channel = _channels.get(position);

		String number = channel.getChannelNumber();

		// A channel with no number gets a placeholder property whose null logo forces the
		// number-text branch.
		DianShiChannelProperty property = 
				number == null ? 
						new DianShiChannelProperty(-1, channel.Name, false, -1, -1, false, null, -1, null, 0, 0) : 
							_client.ChannelPropertyManager.getProperty(number);

				// A recycled tile keeps whatever text, sizes and visibility it last had, which is
				// why each branch below sets the views it relies on.
				View view;
				if (convertView != null)
				{
					view = convertView;
				}
				else
				{
					Log.trace("Inflatting new view for channel: " + channel.toString());

					LayoutInflater inflater = (LayoutInflater) _context
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

					view = inflater.inflate(R.layout.item_channel, parent, false);
				}



				RelativeLayout container_outer = (RelativeLayout) view.findViewById(R.id.channel_item_container_not_used);
				AbsListView.LayoutParams lp = (AbsListView.LayoutParams)container_outer.getLayoutParams();
				lp.width  = gv.CellWidth;
				lp.height = gv.CellHeight;

				RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.channel_item_container);

				TextView textView_channelName = (TextView)view.findViewById(R.id.channel_name);
				// Text sizes are in pixels and scale with the cell: a 240 px wide cell gives a 20
				// px name and a 40 px number.
				textView_channelName.setTextSize(TypedValue.COMPLEX_UNIT_PX, gv.CellWidth / 12);
				textView_channelName.setText(channel.Name);
				// A tile recycled from a special channel comes with its name hidden.
				textView_channelName.setVisibility(View.VISIBLE);

				final TextView textView_channelNumber = (TextView)view.findViewById(R.id.channel_number);
				textView_channelNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, gv.CellWidth / 6);

				ImageView imageView_channelIcon = (ImageView)view.findViewById(R.id.channel_icon);
				boolean foundIcon = false;
				if (property.Logo != null) {

					String fullname = _client.getRunTimeInfo().getLogoFolderName() + File.separator + property.Logo;
					Bitmap bm = AndroidUtils.readImageFile(fullname);
					if (bm == null) {

						Log.error("Unable to read image file: " + fullname);	
					} else {

						imageView_channelIcon.setImageBitmap(bm);

						RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams)imageView_channelIcon.getLayoutParams();
						// The logo takes a third of the cell height, and with a logo the name line
						// carries the friendly string instead of the bare name.
						lp2.height = gv.CellHeight / 3;

						imageView_channelIcon.setVisibility(View.VISIBLE);
						textView_channelNumber.setVisibility(View.INVISIBLE);
						textView_channelName.setText(channel.toFriendlyString());
						foundIcon = true;
					}

				}

				// Reached both when the property has no logo name and when the file could not be
				// decoded, so an unreadable image falls back to the number.
				if (foundIcon == false) {

					textView_channelNumber.setText(channel.getChannelNumber());
					textView_channelNumber.setVisibility(View.VISIBLE);
					imageView_channelIcon.setVisibility(View.INVISIBLE);
				}

				// Applied last so it overrides both branches above: the number view carries the
				// channel name and the name view and icon are hidden.
				if (channel.Special == true) {

					textView_channelName.setVisibility(View.INVISIBLE);
					imageView_channelIcon.setVisibility(View.INVISIBLE);
					textView_channelNumber.setText(channel.Name);
				}

				return view;
	}

	@Override
	public final int getCount() {
		return _channels.size();
	}

	@Override
	public DianShiChannel getItem(int position) {
		return _channels.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}
}
