/*
 * Shows image thumbnails in a grid, each with a checkbox bound to the entry's check flag. While
 * the grid is dragged or flung, cells get a gray fill instead of an image load; when scrolling
 * stops, the adapter redraws so visible cells load their pictures through SetNetIcon.
 * setwechatImageAdapter supplies the list and grid and must run before the adapter is used.
 * Checkbox clicks are passed to the callback given to setCheckClick.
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

public class WechatCleanImagedAdapter extends BaseAdapter {
	
	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<WeChatDataInfo> downList;
	private WechatCleanImageCheckClick mCheckClick;
	private GridView mGridview;
	/**
	 * Tracks the grid's scroll state; getView loads real images only while it is 0.
	 */
	private  int scrollStauts =0;
	public WechatCleanImagedAdapter(Context context) {
		mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
	}

	public void setwechatImageAdapter(ArrayList<WeChatDataInfo> child,GridView gridView) {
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
					// scroll with real images.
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
			convertView = mInflater.inflate(R.layout.wechat_image_item, null);
			holderView.imageIcon = (ImageView) convertView
					.findViewById(R.id.wechat_image_icon);
			holderView.imageBox= (CheckBox) convertView
					.findViewById(R.id.wechat_image_box);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		holderView.imageBox.setTag(position);
		holderView.imageBox.setOnClickListener((View.OnClickListener) mContext);
		// During a scroll, cells get a gray fill, so passing many cells quickly does not start one
		// image load per cell.
		if(scrollStauts == 0){
			SetNetIcon.setNetIcon(mContext, downList.get(position).mPath,
					holderView.imageIcon);		
		}else{
			holderView.imageIcon.setImageResource(R.color.gray);
		}
		// Both branches set the checkbox, because a recycled cell may still show another entry's
		// state.
		if(downList.get(position).check){
			holderView.imageBox.setChecked(true);
		}else
			holderView.imageBox.setChecked(false);
		// This listener stays on the checkbox, so clicks reach mCheckClick with this cell's
		// position; setCheckClick must have been called before any click.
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
	}

}
