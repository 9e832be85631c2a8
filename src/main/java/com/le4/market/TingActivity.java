/*
 * Opens a two-tab screen for the category passed in the launching Intent. onCreate reads the
 * module, cate, subcate and name extras, builds the tab titles and binds a ViewPager and
 * TabPageIndicator to TingPagerAdapter. The adapter hands the three category extras to each tab's
 * fragment as arguments. The header shows the name and routes back, search and download taps to
 * onClick.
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

import com.le4.fragment.TingJPFragment;
import com.le4.fragment.TingXRFragment;
import com.viewpagerindicator.TabPageIndicator;

public class TingActivity extends FragmentActivity implements View.OnClickListener{

	/**
	 * Tab titles, one per page. Its length sets the page count, so it must be filled before the
	 * adapter is bound.
	 */
	private String[] CONTENT;

	private String module;				// 大分类标识符
	private String cate;					// 分类标识符
	private String subcate;					// 子分类标识符
	private String name;
	private ImageButton backIB, searchIB,downIB;
	private TextView nameTV ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		module = getIntent().getStringExtra("module");
		cate = getIntent().getStringExtra("cate");
		subcate = getIntent().getStringExtra("subcate");
		name = getIntent().getStringExtra("name");

		setContentView(R.layout.wallpaper_layout);
		
		// 为resource赋值
		CONTENT = new String[] { getString(R.string.essence).toString(),
				getString(R.string.new_hot).toString() };

		// 初始化fragment
		FragmentPagerAdapter adapter = new TingPagerAdapter(
				getSupportFragmentManager());

		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);
		// With two pages, a limit of 2 keeps both fragments attached while swiping instead of
		// recreating them.
		pager.setOffscreenPageLimit(2);
		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);

		// initial
		backIB = (ImageButton) findViewById(R.id.head_back_ib);
		searchIB = (ImageButton) findViewById(R.id.head_search_ib);
		downIB = (ImageButton) findViewById(R.id.head_download_ib);
		nameTV = (TextView)findViewById(R.id.head_title_tv);
		
		nameTV.setText(name);
		backIB.setOnClickListener(this);
		searchIB.setOnClickListener(this);
		downIB.setOnClickListener(this);
	}
	
	class TingPagerAdapter extends FragmentPagerAdapter {

		public TingPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Called only when the FragmentManager holds no fragment for this position yet. Each tab
		 * gets a fresh Bundle carrying module, cate and subcate, so its fragment works on the same
		 * category.
		 */
		@Override
		public Fragment getItem(int position) {

			Bundle args = new Bundle();
			Fragment mFragment = null;
			
			switch (position) {
			case 0:
				mFragment = new TingJPFragment();
				args.putString("module",module);
				args.putString("cate", cate);
				args.putString("subcate", subcate);
				break;
			case 1:
				mFragment = new TingXRFragment();
				args.putString("module",module);
				args.putString("cate", cate);
				args.putString("subcate", subcate);
				break;

			default:
				break;
			}
			mFragment.setArguments(args);
			return mFragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index inside CONTENT. For example, position 1 with two titles
			// gives the second title, upper-cased.
			return CONTENT[position % CONTENT.length].toUpperCase();
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back closes this screen. Search and download each start their own activity without
		// extras.
		case R.id.head_back_ib:
			finish();
			break;
		case R.id.head_search_ib:
			Intent mIntent = new Intent();
			mIntent.setClass(TingActivity.this,SearchActivity.class);
			TingActivity.this.startActivity(mIntent);
			break;
		case R.id.head_download_ib:
			Intent Intent_d = new Intent();
			Intent_d.setClass(TingActivity.this,DownloadManagerActivity.class);
			TingActivity.this.startActivity(Intent_d);
			break;
		default:
			break;
		}
	}
	
}
