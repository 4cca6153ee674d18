/*
 * Binds channels to grid tiles split into a header, a body and a footer. A tile is filled from the
 * channel's program guide when it has one, and from its local logo or number otherwise. getView
 * sizes the three sections from the TvGridView and stores the tile's child views in the adapter's
 * fields. It then calls one of the two update methods, which work only through those fields, so
 * they are valid only right after getView has set them. Guide images load asynchronously through
 * the Universal Image Loader singleton.
 */
package com.lanbera.android.dianshi.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ShapeDrawable;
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
import com.lanbera.android.dianshi.core.DianShiUtils;
import com.lanbera.android.dianshi.core.json.JsonHDHomeRunGuideChannel;
import com.lanbera.instatv.pro.R;
import com.lanbera.util.Log;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AdapterDianShiChannelWithGuide extends BaseAdapter {

	private DianShiClient        _client;
	private List<DianShiChannel> _channels = new ArrayList<DianShiChannel>();
	private Context _context;

	/**
	 * These view fields are overwritten on every getView call and always refer to the tile bound
	 * most recently, not to any particular channel.
	 */
	TextView  _textView_header_left;
	ImageView _imageView_header_right;

	TextView  _textView_body_center;
	ImageView _imageView_body_center;

	ImageView _imageView_progress;
	TextView  _textView_current;
	TextView  _textView_next;

	public AdapterDianShiChannelWithGuide(Context context) {

		_context = context;
		_client = DianShiClient.getExistingInstance();
	}

	/**
	 * Copies the given channels into the adapter's own list and tells the grid to redraw.
	 */
	public void updateChannel(List<DianShiChannel> channels) {

		_channels.clear();
		_channels.addAll(channels);
		notifyDataSetChanged();
	}

	/**
	 * Guide layout: the friendly channel name in the header, images in the body and header, and
	 * the current title, a progress pie and the next title in the footer.
	 */
	private void updateGuide(TvGridView gv, View view, DianShiChannel channel, JsonHDHomeRunGuideChannel guide) {

		AndroidUtils.setVisible(_textView_header_left, _imageView_body_center, _imageView_header_right, 
				_imageView_progress, _textView_current, _textView_next);
		AndroidUtils.setInvisible(_textView_body_center);
		// A tile recycled from the logo fallback comes with its body image at a quarter cell.
		_imageView_body_center.getLayoutParams().height = RelativeLayout.LayoutParams.MATCH_PARENT;

		ImageLoader imageLoader = ImageLoader.getInstance();// Get singleton instance
		DisplayImageOptions options = DianShiUtils.getUILDisplayOptions();

		boolean hasProgramImage = false;

		// With no current program the footer title and pie are blanked, so a recycled tile does
		// not keep the previous channel's program.
		if (guide.CurrentProgram != null) {
			
			_textView_current.setText(guide.CurrentProgram.Title);

			if (guide.CurrentProgram.ImageURL != null) {

				hasProgramImage = true;
				// A program image takes the body slot, which sends the channel's guide image to
				// the smaller header slot further down.
				imageLoader.displayImage(guide.CurrentProgram.ImageURL, _imageView_body_center, options);
			}

			// The pie for the current program receives half the footer height, for example 30 for
			// a 60 px footer.
			ShapeDrawable pie = DianShiUtils.getPie(guide.CurrentProgram, gv.FooterHeight / 2);
			_imageView_progress.setImageDrawable(pie);

		} else {
			
			_textView_current.setText("");
			_imageView_progress.setImageDrawable(null);
		}

		if (guide.NextProgram != null) {

			_textView_next.setText("Next: " + guide.NextProgram.Title);	
		} else {

			_textView_next.setText("");
		}

		_textView_header_left.setText(channel.toFriendlyString());

		// The guide image goes to only one slot: the header when the body already shows a program
		// image, the body otherwise.
		if (hasProgramImage) {

			imageLoader.displayImage(guide.ImageURL, _imageView_header_right, options);
		} else {

			imageLoader.displayImage(guide.ImageURL, _imageView_body_center, options);
		}
	}

	/**
	 * Fallback for channels without a guide: hides every guide view and then shows either a
	 * special channel's name, the logo, or the channel number with its name.
	 */
	private void updateNoOfficialGuide(TvGridView gv, View view, DianShiChannel channel) {

		AndroidUtils.setInvisible(_imageView_body_center, _imageView_header_right, _imageView_progress, 
				_textView_current, _textView_next);
		AndroidUtils.setVisible(_textView_header_left, _textView_body_center);
		// A load still pending for the tile's previous channel would land on this one.
		ImageLoader.getInstance().cancelDisplayTask(_imageView_body_center);

		if (channel.Special) {

			// Special channels show only their name in the body, at an eighth of the cell width,
			// with an empty header.
			_textView_body_center.setTextSize(TypedValue.COMPLEX_UNIT_PX, gv.CellWidth / 8);
			_textView_header_left.setText("");
			_textView_body_center.setText(channel.Name);			
		} else {


			final String number = channel.getChannelNumber();

			// A channel with no number gets a placeholder property whose null logo leads to the
			// number-text display.
			DianShiChannelProperty property = 
					number == null ? 
							new DianShiChannelProperty(-1, channel.Name, false, -1, -1, false, null, -1, null, 0, 0) : 
								_client.ChannelPropertyManager.getProperty(number);

					Bitmap bm = null;
					if (property.Logo != null) {

						String fullname = _client.getRunTimeInfo().getLogoFolderName() + File.separator + property.Logo;
						bm = AndroidUtils.readImageFile(fullname);
						if (bm == null) {

							Log.error("Unable to read image file: " + fullname + ", ignored.");
						}


					}

					// A null bitmap covers both a missing logo name and an unreadable file; the
					// tile then shows the name in the header and the number in large body text.
					if (bm == null) {

						AndroidUtils.setVisible(_textView_body_center);
						AndroidUtils.setInvisible(_imageView_body_center);

						_textView_header_left.setText(channel.Name);
						_textView_body_center.setText(channel.getChannelNumber());						
					} else {

						AndroidUtils.setInvisible(_textView_body_center);
						AndroidUtils.setVisible(_imageView_body_center);

						_textView_header_left.setText(channel.toFriendlyString());
						_imageView_body_center.setImageBitmap(bm);
						RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)_imageView_body_center.getLayoutParams();
						// The logo is limited to a quarter of the cell height.
						lp.height = gv.CellHeight / 4;
					}
		}

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final TvGridView gv = (TvGridView)parent;
		final DianShiChannel channel = _channels.get(position);
		final View view;

		// A recycled tile is reused as is; the code below resets sizes, images and text sizes, and
		// the update methods reset visibility.
		if (convertView != null)
		{
			view = convertView;
		}
		else
		{
			Log.trace("Inflatting new view for channel: " + channel.toString());

			LayoutInflater inflater = (LayoutInflater) _context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.item_channel_with_guide, parent, false);
		}

		RelativeLayout container_outer = (RelativeLayout) view.findViewById(R.id.item_channel_2_container_outter);
		AbsListView.LayoutParams lp = (AbsListView.LayoutParams)container_outer.getLayoutParams();
		lp.width  = gv.CellWidth;
		lp.height = gv.CellHeight;

		// Header and footer are each 4 dp shorter than the grid's header and footer heights,
		// converted to pixels for the current density, while the body gets the full body height.
		RelativeLayout container_header = (RelativeLayout) view.findViewById(R.id.item_channel_2_header);
		RelativeLayout.LayoutParams container_header_lp = (RelativeLayout.LayoutParams)container_header.getLayoutParams();
		container_header_lp.width  = gv.CellWidth;
		container_header_lp.height = gv.HeaderHeight - (int)AndroidUtils.dpToPx(_context, 4.0f);

		RelativeLayout container_body = (RelativeLayout) view.findViewById(R.id.item_channel_2_body);
		RelativeLayout.LayoutParams container_body_lp = (RelativeLayout.LayoutParams)container_body.getLayoutParams();
		container_body_lp.width  = gv.CellWidth;
		container_body_lp.height = gv.BodyHeight;

		RelativeLayout container_footer = (RelativeLayout) view.findViewById(R.id.item_channel_2_footer);
		RelativeLayout.LayoutParams container_footer_lp = (RelativeLayout.LayoutParams)container_footer.getLayoutParams();
		container_footer_lp.width  = gv.CellWidth;
		container_footer_lp.height = gv.FooterHeight - (int)AndroidUtils.dpToPx(_context, 4.0f);


		// Child views are stored in fields for the update methods, and both image views are
		// cleared so a recycled tile shows no stale image while new ones load.
		_textView_header_left = (TextView)view.findViewById(R.id.item_channel_2_channel_number);
		_imageView_header_right = (ImageView)view.findViewById(R.id.item_channel_2_channel_icon);
		_imageView_header_right.setImageDrawable(null);
		_imageView_body_center = (ImageView)view.findViewById(R.id.item_channel_2_current_program_image);
		_imageView_body_center.setImageDrawable(null);

		_textView_body_center = (TextView)view.findViewById(R.id.item_channel_2_textview_center);
		_imageView_progress = (ImageView)view.findViewById(R.id.item_channel_2_current_program_progress);
		_textView_current = (TextView)view.findViewById(R.id.item_channel_2_current_program);
		_textView_next = (TextView)view.findViewById(R.id.item_channel_2_next_program);

		// Footer text scales with footer height: a 60 px footer gives a base of 20, so a 22 px
		// current title and a next title of about 18.2 px.
		final int textView_current_size = gv.FooterHeight / 3;
		_textView_current.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView_current_size * 1.1f);
		_textView_next.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView_current_size / 1.1f);

		// Header text is a twelfth and body text a quarter of the cell width (20 px and 60 px for
		// a 240 px cell), reset on every bind so the smaller special-channel size does not carry
		// over.
		_textView_header_left.setTextSize(TypedValue.COMPLEX_UNIT_PX, gv.CellWidth / 12);
		_textView_body_center.setTextSize(TypedValue.COMPLEX_UNIT_PX, gv.CellWidth / 4);

		// A null guide selects the local fallback layout.
		final JsonHDHomeRunGuideChannel guide = channel.getGuide();
		if (guide != null) {

			updateGuide(gv, view, channel, guide);
		} else {

			updateNoOfficialGuide(gv, view, channel);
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

	private class ViewHolder {
		public String url;
	}
}
