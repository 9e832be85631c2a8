/*
 * Shows WeChat video and image entries in a grid with checkboxes bound to each entry's check flag.
 * Paths ending in .mp4 get a play overlay and a thumbnail from VideoThumbLoader; other paths load
 * through SetNetIcon. While the grid is dragged or flung, cells show a gray fill with no overlay,
 * and when scrolling stops the adapter redraws so visible cells load. setWechatVideoAdapter must
 * supply the list and grid before use, and setCheckClick supplies the callback for checkbox
 * clicks.
 */
package com.le4.features.manage.wechatclean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.le4.market.R;
import com.le4.net.SetNetIcon;

import java.util.ArrayList;

public class WechatCleanVideoAdapter extends BaseAdapter {
	
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Used only for .mp4 entries; other paths go through SetNetIcon.
	 */
	private VideoThumbLoader videoThumbLoader;
	private ArrayList<WeChatDataInfo> downList;
	private WechatCleanImageCheckClick mCheckClick;
	private GridView mGridview;
	/**
	 * Tracks the grid's scroll state; getView loads thumbnails only while it is 0.
	 */
	private  int scrollStauts =0;	
	public WechatCleanVideoAdapter(Context context) {
		mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		videoThumbLoader = new VideoThumbLoader();
	}

	public void setWechatVideoAdapter(ArrayList<WeChatDataInfo> child,GridView gridView) {
		this.downList = child;
		mGridview = gridView;
		// Replaces any scroll listener already set on the grid.
		mGridview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:// 0停止滚动
					scrollStauts = 0;
					// Redrawing visible cells on idle replaces the gray fills drawn during the
					// scroll.
					updateUI();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:// 1
																			// 正在滚动
					scrollStauts = 1;
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:// 2// 滚动做惯性运动
					scrollStauts = 2;
					break;
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
	
	}
	public void updateUI(){
		this.notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return downList.size();
	}

	@Override
	public Object getItem(int position) {
		return downList.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderView holderView = null;
		if (convertView == null) {
			holderView = new HolderView();
			convertView = mInflater.inflate(R.layout.wechat_video_item, null);
			holderView.imageIcon = (ImageView) convertView
					.findViewById(R.id.wechat_image_icon);
			holderView.imageBox= (CheckBox) convertView
					.findViewById(R.id.wechat_image_box);
			holderView.videoPlay= (ImageView) convertView
					.findViewById(R.id.wechat_video_play);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		holderView.imageBox.setTag(position);
		holderView.imageBox.setOnClickListener((View.OnClickListener) mContext);
		if(scrollStauts == 0){
			// The suffix check is case-sensitive, so only paths ending exactly in ".mp4" get the
			// overlay and a video thumbnail.
			if (downList.get(position).mPath.endsWith(".mp4")) {
				holderView.videoPlay.setVisibility(View.VISIBLE);
				// Stores the entry's path on the icon under the wechat_image_icon key just before
				// this cell's thumbnail load starts.
				holderView.imageIcon.setTag(R.id.wechat_image_icon,
						downList.get(position).mPath);
				
				if (downList.get(position).mPath != null) {
					videoThumbLoader.showThumbByAsynctack(
							downList.get(position).mPath, holderView.imageIcon);
				}
			} else { 
				SetNetIcon.setNetIcon(mContext, downList.get(position).mPath,
						holderView.imageIcon);
				// The overlay is set in every branch, because a recycled cell may still show the
				// overlay from a video entry.
				holderView.videoPlay.setVisibility(View.GONE);
			}
		}else{
			// A cell bound mid-scroll gets a plain gray fill and no overlay until the idle redraw.
			holderView.imageIcon.setImageResource(R.color.gray);
			holderView.videoPlay.setVisibility(View.GONE);
		}
		// Both branches set the checkbox, because a recycled cell may carry another entry's
		// checked state.
		if(downList.get(position).check){
			holderView.imageBox.setChecked(true);
		}else
			holderView.imageBox.setChecked(false);
		// This listener stays on the checkbox, so clicks reach mCheckClick with this cell's
		// position; setCheckClick must be called first.
		holderView.imageBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				mCheckClick.imgCheckClick(position);
				
			}
		});
		return convertView;
	}
	public void setCheckClick(WechatCleanImageCheckClick checkClick) {
		mCheckClick = checkClick;
	}

	public static class HolderView {
		ImageView imageIcon;
		CheckBox imageBox;
		ImageView videoPlay;
	}

}
