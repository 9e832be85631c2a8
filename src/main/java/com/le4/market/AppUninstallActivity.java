/*
 * Shows two swipeable tabs under a shared header, one backed by PersonAppFragment and one by
 * SystemAppFragment. onCreate fills the tab titles and the fragment list first, then hands them
 * through TabPageIndicatorAdapter to a ViewPager, and the TabPageIndicator draws its tabs from
 * that pager. The header buttons close the screen or open search or the download manager.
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

import com.le4.fragment.PersonAppFragment;
import com.le4.fragment.SystemAppFragment;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;

//软件卸载主界面TAB
public class AppUninstallActivity extends FragmentActivity implements View.OnClickListener{

	private ImageButton backIB,searchIB,downIB;
	private TextView nameTV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Titles are loaded in the same order as the fragments below, so CONTENT[i] labels
		// list.get(i).
		CONTENT=new String[]{getString(R.string.person_app).toString(),getString(R.string.system_app).toString()};
		list.add(new PersonAppFragment());
		list.add(new SystemAppFragment());
		setContentView(R.layout.uninstall_layout);
		FragmentPagerAdapter adapter = new TabPageIndicatorAdapter(	getSupportFragmentManager());

		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);

		// The indicator reads its tabs from the pager's adapter, which is why it is attached only
		// after setAdapter.
		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);

		backIB = (ImageButton)findViewById(R.id.head_back_ib);
		searchIB = (ImageButton)findViewById(R.id.head_search_ib);
		downIB = (ImageButton)findViewById(R.id.head_download_ib);
		
		nameTV = (TextView)findViewById(R.id.head_title_tv);
		nameTV.setText("软件卸载");
	
		
		backIB.setOnClickListener(this);
		searchIB.setOnClickListener(this);
		downIB.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.head_back_ib:
			finish();
			break;
		case R.id.head_search_ib:
			Intent mIntent = new Intent();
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

	/**
	 * The inner adapter reads pages and the page count straight from this list, so it must be
	 * filled before the pager first asks for a page.
	 */
	final ArrayList<Fragment> list = new ArrayList<Fragment>();
	private String[] CONTENT; 
	class TabPageIndicatorAdapter extends FragmentPagerAdapter {
		public TabPageIndicatorAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return list.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index in range even with more pages than titles: with two
			// titles, position 1 gives index 1 and a position 2 would wrap to 0. The title is
			// shown upper-cased.
			return CONTENT[position % CONTENT.length].toUpperCase();
		}

		@Override
		public int getCount() {
			return list.size();
		}
	}
	

}
