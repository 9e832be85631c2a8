/*
 * Shows a wallpaper category as two swipeable tabs. onCreate reads the module, cate, subcate and
 * name extras from the Intent, fills the tab titles from string resources, and binds a ViewPager
 * and TabPageIndicator to WallpaperPagerAdapter. Each tab's fragment receives the three category
 * values as arguments. The header title shows name, and back, search and download taps go to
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

import com.le4.fragment.WallpaperJPFragment;
import com.le4.fragment.WallpaperXRFragment;
import com.viewpagerindicator.TabPageIndicator;

public class WallPaperActivity extends FragmentActivity implements
		View.OnClickListener {

	/**
	 * Holds the two tab titles. getCount and getPageTitle read it, which is why it is assigned
	 * before setAdapter.
	 */
	private String[] CONTENT;

	private String module;				// 大分类标识符
	private String cate;					// 分类标识符
	private String subcate;					// 子分类标识符
	private String name;
	private ImageButton backIB, searchIB, downIB;
	private TextView nameTV;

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
		FragmentPagerAdapter adapter = new WallpaperPagerAdapter(
				getSupportFragmentManager());

		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);
		// A limit of 2 covers both pages, so neither tab's fragment is torn down while the other
		// is shown.
		pager.setOffscreenPageLimit(2);
		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);

		// initial
		backIB = (ImageButton) findViewById(R.id.head_back_ib);
		searchIB = (ImageButton) findViewById(R.id.head_search_ib);
		downIB = (ImageButton) findViewById(R.id.head_download_ib);
		nameTV = (TextView) findViewById(R.id.head_title_tv);

		nameTV.setText(name);

		backIB.setOnClickListener(this);
		searchIB.setOnClickListener(this);
		downIB.setOnClickListener(this);
	}

	class WallpaperPagerAdapter extends FragmentPagerAdapter {

		public WallpaperPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * FragmentPagerAdapter calls this only for positions it has no cached fragment for.
		 * Positions 0 and 1 get their own fragment class but identical module, cate and subcate
		 * arguments.
		 */
		@Override
		public Fragment getItem(int position) {

			Bundle args = new Bundle();
			Fragment mFragment = null;
			switch (position) {
			case 0:
				mFragment = new WallpaperJPFragment();
				args.putString("module",module);
				args.putString("cate", cate);
				args.putString("subcate", subcate);
				break;
			case 1:
				mFragment = new WallpaperXRFragment();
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
			// The index wraps by the title count, so position 0 maps to the first title and 1 to
			// the second. Both are shown upper-cased.
			return CONTENT[position % CONTENT.length].toUpperCase();
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id: back finishes, while search and download open SearchActivity and
		// DownloadManagerActivity with empty Intents.
		switch (v.getId()) {
		case R.id.head_back_ib:
			finish();
			break;
		case R.id.head_search_ib:
			Intent mIntent = new Intent();
			mIntent.setClass(WallPaperActivity.this,SearchActivity.class);
			WallPaperActivity.this.startActivity(mIntent);
			break;
		case R.id.head_download_ib:
			Intent Intent_d = new Intent();
			Intent_d.setClass(WallPaperActivity.this,DownloadManagerActivity.class);
			WallPaperActivity.this.startActivity(Intent_d);
			break;
		default:
			break;
		}
	}
}
