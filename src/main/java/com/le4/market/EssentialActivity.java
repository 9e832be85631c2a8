/*
 * Builds a two-tab screen: a ViewPager with a TabPageIndicator, plus header buttons for back,
 * search and downloads. Both tabs are FineFragment instances with module "home". They differ only
 * in their "cate" argument, mandatoryjp or mandatory. The tab titles come from two string
 * resources.
 */
package com.le4.market;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.le4.features.find.FineFragment;
import com.viewpagerindicator.TabPageIndicator;

public class EssentialActivity extends FragmentActivity implements
		View.OnClickListener {

	private ImageButton backIB, downIB, searchIB;
	private TextView nameTV;
	private String[] CONTENT;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.essential_layout);

		// Fixes the tab count at two, which getCount and getPageTitle both read.
		CONTENT = new String[]{getString(R.string.essence).toString(), getString(R.string.new_hot)};
		FragmentPagerAdapter adapter = new GoogleMusicAdapter(getSupportFragmentManager());

		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);
		// A limit of 2 keeps both tabs' fragments alive while swiping.
		pager.setOffscreenPageLimit(2);

		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		backIB = (ImageButton) findViewById(R.id.head_back_ib);
		searchIB = (ImageButton) findViewById(R.id.head_search_ib);
		downIB = (ImageButton) findViewById(R.id.head_download_ib);
		nameTV = (TextView) findViewById(R.id.head_title_tv);
		nameTV.setText("必备");

		backIB.setOnClickListener(this);
		searchIB.setOnClickListener(this);
		downIB.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent mIntent;
		mIntent = new Intent();
		switch (v.getId()) {
		case R.id.head_back_ib:
			finish();
			break;
		case R.id.head_search_ib:
			mIntent.setClass(this, SearchActivity.class);
			startActivity(mIntent);
			break;
		case R.id.head_download_ib:
			Intent Intent_d = new Intent();
			Intent_d.setClass(this, DownloadManagerActivity.class);
			startActivity(Intent_d);
			break;
		}
	}

	class GoogleMusicAdapter extends FragmentPagerAdapter {
		public GoogleMusicAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Bundle args = new Bundle();
			Fragment mFragment = null;
			// Only positions 0 and 1 are handled. Any other position would leave mFragment null,
			// but getCount keeps the pager within those two.
			switch (position) {
			case 0:
				mFragment = new FineFragment();
				args.putString("module", "home");
				args.putString("cate", "mandatoryjp");
				break;
			case 1:
				mFragment = new FineFragment();
				args.putString("module", "home");
				args.putString("cate", "mandatory");
				break;
			}
			mFragment.setArguments(args);
			return mFragment;

		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo wraps the index into the title array, and titles are shown in upper case.
			return CONTENT[position % CONTENT.length].toUpperCase();
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}
	}
	
}
