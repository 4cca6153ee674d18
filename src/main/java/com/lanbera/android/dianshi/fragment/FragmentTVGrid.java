/*
 * Shows one category's channels as a four-column grid and turns taps into playback or settings.
 * newInstance puts the category into the fragment arguments. onCreate reads the category back and
 * fetches the shared client, that category's adapter and the channel property manager.
 * onCreateView binds the adapter to the grid and installs the click handlers, so onCreate must
 * have run before any handler fires. A tap on a channel stamps the channel's property with the
 * current time, refreshes the recent category and asks the hosting activity to play a session; a
 * long press opens the channel's property dialog.
 */
package com.lanbera.android.dianshi.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbera.android.dianshi.activity.ActivityDianShi;
import com.lanbera.android.dianshi.activity.ActivitySetting;
import com.lanbera.android.dianshi.adapter.AdapterDianShiChannelWithGuide;
import com.lanbera.android.dianshi.channel.TvGridView;
import com.lanbera.android.dianshi.core.DianShiChannel;
import com.lanbera.android.dianshi.core.DianShiChannelProperty;
import com.lanbera.android.dianshi.core.DianShiClient;
import com.lanbera.android.dianshi.core.DianShiSession;
import com.lanbera.android.dianshi.core.DianShiUtils;
import com.lanbera.android.dianshi.core.database.DianShiChannelPropertyManager;
import com.lanbera.android.dianshi.dialog.DialogChannelProperty;
import com.lanbera.instatv.pro.R;
import com.lanbera.util.Log;
import com.lanbera.util.Utils;

public class FragmentTVGrid extends Fragment{
	
	/**
	 * Argument key under which newInstance stores the category and onCreate reads it back.
	 */
	public static String CATEGORY = "Category";
	
	/**
	 * Create the fragment through this method rather than the bare constructor, because onCreate
	 * reads the category from the arguments and fails if none are set.
	 */
	public static final FragmentTVGrid newInstance(String category) {
		FragmentTVGrid f = new FragmentTVGrid();
		Bundle bdl = new Bundle();
		bdl.putString(CATEGORY, category);
		f.setArguments(bdl);
		return f;
	}

	private ViewGroup _rootView;
	
	private TextView _textview;
	private TvGridView _gridview;
	
	private AdapterDianShiChannelWithGuide _adapter;
	private String _category;
	private DianShiClient _client;
	private DianShiChannelPropertyManager _propertyManager;
	
	private ActivityDianShi _activity;
	
	private void _doSelection(AdapterView<?> parent, View view, int which, long rowid) {
		
	}

	/**
	 * Every tile in the settings category opens the same settings screen; the position is ignored.
	 */
	private void _handleSettingOption(int which) {
		Intent intent = new Intent(_activity, ActivitySetting.class);
		startActivity(intent);
	}

	/**
	 * The timestamp is saved before the recent category is refreshed, so that refresh sees the
	 * channel's new play time.
	 */
	public void _handleChannelItem(int which) {
		DianShiChannel channel = _adapter.getItem(which);
		DianShiChannelProperty property = _propertyManager.getProperty(channel.getChannelNumber());

		property.Timestamp = Utils.getCurrentUTCSecond();
		_propertyManager.updateChannelProperty(property);
		
		Log.debug("Update timestamp for channel: " + channel + " to: "
					+ property.Timestamp);
		
		// After this action, the recent tab should change it's order too.
		_client.refreshChannelAdapterForCategory(DianShiClient.CATEGORY_RECENT);

		DianShiSession session = DianShiUtils.createDianShiSession(_client,
				channel, _propertyManager);
		
		_activity.requestPlay(session);
	}

	/**
	 * Only redraws the grid and does not reload the adapter's data; the null check covers calls
	 * made before onCreateView.
	 */
	public void refresh() {
		if ( _gridview!=null )
			_gridview.invalidate();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		_category = getArguments().getString(CATEGORY);
		
		Log.debug("onCreate() for category fragment: " + _category);
		
		// The host must be an ActivityDianShi, because playback requests and the property dialog
		// go through it; any other activity makes this cast throw.
		_activity = (ActivityDianShi)getActivity();
		_client = DianShiClient.getExistingInstance();
		
		_adapter = _client.getChannelAdapterForCategory(_category, _activity);
		_propertyManager = _client.ChannelPropertyManager;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.debug("onCreateView() for category fragment: " + _category);
		_rootView = (ViewGroup) inflater.inflate(R.layout.fragment_tv_grid, container, false);

		_textview = (TextView) _rootView.findViewById(R.id.tv_gridview_empty);
		
		// With no channels, the empty-state text stays visible and becomes focusable, so focus has
		// a target. Otherwise the text is made invisible, which still keeps its layout space.
		if (_adapter.getCount()==0) {
			_textview.setFocusable(true);
		}
		else  {
			_textview.setVisibility(View.INVISIBLE);
		}
	
		_gridview = (TvGridView) _rootView.findViewById(R.id.tv_gridView);
		_gridview.setNumColumns(4);
		_gridview.setAdapter(_adapter);
		
		_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The settings category holds setting entries rather than channels, so its taps
				// must bypass the channel and property lookup.
				if (_category.equals(DianShiClient.CATEGORY_SETTINGS)) {
					_handleSettingOption(position);
				} else {
					_handleChannelItem(position);
				}
			}
		});
		
		_gridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Returning true in both branches consumes the long press, so no item click
				// follows it. This holds even in the settings category, where the long press does
				// nothing else.
				if (!_category.equals(DianShiClient.CATEGORY_SETTINGS)) {
					
					DianShiChannel channel = _adapter.getItem(position);
					DianShiChannelProperty property = _propertyManager.getProperty(channel.getChannelNumber());
					
					DialogChannelProperty dialog = new DialogChannelProperty(_activity, channel, property);
					
					dialog.show(_activity.getFragmentManager(),	"DialogDianShiChannelProperty");
					return true;
				}
				return true;
			}
		});
		
		_gridview.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
        	
            @Override
            public void onItemSelected (AdapterView < ?> parent, View view, int position, long id) {
            }
             
            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
		});
		
		return _rootView;
	}
	
/**
 * Fling listener that reports a mostly horizontal fling as a left or right swipe. It returns false
 * in every case, so the fling is never marked as consumed.
 */
private class SwipeGestureDetector extends GestureDetector.SimpleOnGestureListener {

	private static final int SWIPE_MIN_DISTANCE = 120;  
	private static final int SWIPE_MAX_OFF_PATH = 200;  
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;  
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		try {
			float diffAbs = Math.abs(e1.getY() - e2.getY());
			float diff = e1.getX() - e2.getX();

			Log.error("Gesture class is running");
			// A fling that drifts more than 200 pixels vertically is not treated as a swipe. For
			// example, going from (500,100) to (300,150) with horizontal velocity -800 gives a
			// diff of 200, which is above 120, and a speed above 200, so it counts as a left
			// swipe. Moving from the same start to (700,150) gives -diff 200 and a right swipe.
			if (diffAbs > SWIPE_MAX_OFF_PATH)
				return false;

			// Left swipe
			if (diff > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				onLeftSwipe();
				// Right swipe
			} else if (-diff > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				onRightSwipe();
			}
		} catch (Exception e) {
			Log.error("Error on gestures");
		}
		return false;
	}
	
	}

private void onLeftSwipe() {
	
	Toast.makeText(getActivity(), "Successfully have the swipe working for left", Toast.LENGTH_SHORT).show();
}

private void onRightSwipe() {
	
	Toast.makeText(getActivity(), "Successfully have the swipe working for right", Toast.LENGTH_SHORT).show();
}
	
	private Rect _oldClip;
	private View _zoomedView;
}
