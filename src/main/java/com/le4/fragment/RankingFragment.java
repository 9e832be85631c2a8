/*
 * Builds a three-tab ranking screen from a view pager of child fragments and a tab indicator bound
 * to it. Tab titles come from string resources, and each page is a FineFragment given the module
 * rank and a category that matches its tab.
 */
package com.le4.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.le4.features.find.FineFragment;
import com.le4.market.R;
import com.viewpagerindicator.TabPageIndicator;

public class RankingFragment extends Fragment implements View.OnClickListener {
    private View rootView;
    private String CONTENT[];
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title order must match getItem, with authority, new-hot and comments at positions 0,
        // 1 and 2; the number of titles also sets the page count.
        CONTENT = new String[]{getString(R.string.authority).toString(), getString(R.string.new_hot_bang).toString(), getString(R.string.comments).toString()};

        View view;
        if (rootView == null) {
            view = inflater.inflate(R.layout.ranking_layout, container, false);
        } else {
            view = rootView;
        }

        // The pages are nested fragments, so the child fragment manager is used.
        FragmentPagerAdapter adapter = new GoogleMusicAdapter(getChildFragmentManager());
        ViewPager pager = (ViewPager)view.findViewById(R.id.pager);
        pager.setAdapter(adapter);
        // With three pages, a limit of 3 keeps every page alive while the user switches tabs.
        pager.setOffscreenPageLimit(3);
        TabPageIndicator indicator = (TabPageIndicator)view.findViewById(R.id.indicator);
        // The indicator takes its tabs and titles from the pager's adapter, so the adapter is set
        // first.
        indicator.setViewPager(pager);

        return view;
    }
    @Override
    public void onClick(View v) {
    }

    class GoogleMusicAdapter extends FragmentPagerAdapter {
        public GoogleMusicAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment mFragment = null;
            Bundle args = new Bundle();
            switch (position) {
             case 0:
                mFragment = new FineFragment();
                args.putString("module", "rank");
                args.putString("cate", "authority");
                break;
            case 1:
                mFragment = new FineFragment();
                args.putString("module", "rank");
                args.putString("cate", "newhot");
                break;
            case 2:
                mFragment = new FineFragment();
                args.putString("module", "rank");
                args.putString("cate", "favorable");
                break;
             default:
                break;
            }
            mFragment.setArguments(args);
            return mFragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index in range, so position 4 would map to 1; titles are shown
            // in upper case.
            return CONTENT[position % CONTENT.length].toUpperCase();
        }

        @Override
        public int getCount() {
            return CONTENT.length;
        }
    }
}
