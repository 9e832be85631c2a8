/*
 * Binds WallpaperBean entries to ting_jp_item rows showing a number, a name, a play button, a
 * download button and a bar. The bean's pause value picks the play icon, playstate picks the bar
 * background and downstate picks the download icon. Values other than 0 and 1 show a spinning
 * progress icon and turn clicks off. The Fragment must implement View.OnClickListener; the play
 * button, download button and row layout all send clicks there, with the row position in their
 * tags. Each getView call also creates a new mHandler, which getmHandler returns.
 */
package com.le4.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;

import com.le4.application.LeMarketApplication;
import com.le4.bean.WallpaperBean;
import com.le4.market.R;

import java.util.ArrayList;

public class TingJPAdapter extends BaseAdapter{
	private ArrayList<WallpaperBean> mList;
	/**
	 * Replaced on every getView call, so getmHandler returns the handler from the latest bind, or
	 * null before any row is bound. Created on the thread running getView, it uses that thread's
	 * Looper.
	 */
	private Handler mHandler;
	/**
	 * 当前播放程度
	 */
	public static final int PLAYBARVALUE = 1;

	/**
	 * 等待中(设为动画)
	 */
	public static final int PLAYWATTING = 2;

	private Fragment mContext;
	private LayoutInflater mInflater;
	/**
	 * Shared across calls; after each bind it points to the holder of the row just bound.
	 */
	TingJPHolderView holderView = null;
	public TingJPAdapter(ArrayList<WallpaperBean> mList, Fragment mContext) {
		this.mContext = mContext;
		this.mList = mList;
		// Rows inflate from the application context, not the fragment's activity.
		mInflater = (LayoutInflater) LeMarketApplication.getAppContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// BaseAdapter's observable throws IllegalArgumentException on a null observer; this guard
		// makes a null a no-op.
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getItem and getView are not reached for it.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		WallpaperBean itemBean = mList.get(position);
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.ting_jp_item, null);
			holderView = new TingJPHolderView();
			holderView.init(convertView);
			convertView.setTag(holderView);
		} else {
			holderView = (TingJPHolderView) convertView.getTag();
		}
		String num = itemBean.number;
		String name = itemBean.name;
		holderView.tingJPNumber.setText(num);
		holderView.tingJPName.setText(name);
		holderView.tingJPPlay.setOnClickListener((View.OnClickListener) mContext);
		holderView.tingJPPlay.setTag(position);
		holderView.tingJPDownLoad.setOnClickListener((View.OnClickListener) mContext);
		holderView.tingJPlayout.setOnClickListener((View.OnClickListener) mContext);
		holderView.tingJPDownLoad.setTag(position);
		holderView.tingJPBar.setTag(position);
		holderView.tingJPlayout.setTag(position);
		// Pause values 0 and 1 clear any animation left from a recycled row, then show the play or
		// pause icon and make the row clickable again.
		if ( itemBean.getPause() == 0 ) {
			holderView.tingJPPlay.setClickable(true);
			holderView.tingJPlayout.setClickable(true);
			holderView.tingJPPlay.clearAnimation();
			holderView.tingJPPlay.setDefaultImageResId(R.drawable.pp_icon_ring_play_normal);
		}else if( itemBean.getPause() == 1 ){
			holderView.tingJPPlay.setClickable(true);
			holderView.tingJPlayout.setClickable(true);
			holderView.tingJPPlay.clearAnimation();
			holderView.tingJPPlay.setDefaultImageResId(R.drawable.pp_icon_ring_pause_normal);
		}else{
			// Any other pause value turns off clicks on both the button and the row, and spins the
			// progress icon.
			holderView.tingJPPlay.setClickable(false);
			holderView.tingJPlayout.setClickable(false);
			holderView.tingJPPlay.setDefaultImageResId(R.drawable.pp_tv_d_progress);
			// Loaded through the fragment's activity, so the fragment must be attached when rows
			// bind.
			Animation operatingAnim = AnimationUtils.loadAnimation(mContext.getActivity(),R.anim.button_around);
			LinearInterpolator lin=new LinearInterpolator();
			// A linear interpolator keeps the rotation at constant speed instead of easing.
			operatingAnim.setInterpolator(lin);
			if (operatingAnim!=null) {
				holderView.tingJPPlay.startAnimation(operatingAnim);
			}
		}
		// Playstate 0 makes the bar transparent; any other value makes it dark gray.
		if(itemBean.getPlaystate()==0){
			holderView.tingJPBar.setBackgroundResource(R.color.touming);
		}else{
			holderView.tingJPBar.setBackgroundResource(R.color.dark_gray);
		}
		// Downstate 0 shows the download icon and 1 the ring set icon. Both are clickable and stop
		// any spin left from a recycled row.
		if(itemBean.getDownstate()==0){
			holderView.tingJPDownLoad.setClickable(true);
			holderView.tingJPDownLoad.clearAnimation();
			holderView.tingJPDownLoad.setDefaultImageResId(com.le4.market.R.drawable.pp_icon_wallpaper_download_normal);
			Log.e("state", "0");
		}else if(itemBean.getDownstate()==1){
			holderView.tingJPDownLoad.setClickable(true);
			holderView.tingJPDownLoad.clearAnimation();
			holderView.tingJPDownLoad.setDefaultImageResId(com.le4.market.R.drawable.pp_icon_ring_set_normal);
			Log.e("state", "1");
		}else{
			// Any other downstate turns off clicks and spins the progress icon, as for pause.
			holderView.tingJPDownLoad.setClickable(false);
			holderView.tingJPDownLoad.setDefaultImageResId(R.drawable.pp_tv_d_progress);
			Animation operatingAnim = AnimationUtils.loadAnimation(mContext.getActivity(),R.anim.button_around);
			LinearInterpolator lin=new LinearInterpolator();
			operatingAnim.setInterpolator(lin);
			if (operatingAnim!=null) {
				holderView.tingJPDownLoad.startAnimation(operatingAnim);
			}
		}
		// A fresh Handler is built on each bind; only PLAYBARVALUE is handled, and it logs the
		// current position.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case PLAYBARVALUE:
					Bundle b = msg.getData();
					//读出总播放时长
					Long totale = Long.valueOf(b.getLong("totale"));
					//读出当前播放进度
					Long current = b.getLong("current");
					Log.e("bar", current+"");
					break;
				}
			}

		};
		return convertView;
	}
	
	public Handler getmHandler(){
		return mHandler;
	}
}
