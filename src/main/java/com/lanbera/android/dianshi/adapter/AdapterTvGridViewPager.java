/*
 * Supplies one FragmentTVGrid page for each entry in DianShiClient.Categories, in array order,
 * creating each page from its category name.
 */
package com.lanbera.android.dianshi.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.lanbera.android.dianshi.core.DianShiClient;
import com.lanbera.android.dianshi.fragment.FragmentTVGrid;

import java.util.HashMap;
import java.util.Map;

public class AdapterTvGridViewPager extends FragmentStatePagerAdapter {

	private Map<String, Fragment> _map = new HashMap<String, Fragment>();
	private DianShiClient         _client;

	public AdapterTvGridViewPager(FragmentManager fm) {
		super(fm);

		_client = DianShiClient.getExistingInstance();
	}

	@Override
	public Fragment getItem(int position) {

		String category = DianShiClient.Categories[position];
		return FragmentTVGrid.newInstance(category);
	}

	@Override
	public int getCount() {
		return DianShiClient.Categories.length;
	}

	/**
	 * Returning POSITION_NONE for every page makes the pager drop and rebuild all pages on
	 * notifyDataSetChanged, so each page is recreated from its current category.
	 */
	@Override
	public int getItemPosition(Object object) {

		return POSITION_NONE;
	}
}
