/*
 * Lists categories from IndividualityBean.mBeans. Each row shows the category picture and name,
 * plus the names of the first three entries in that category's mTingTypeBean.mBeans as three
 * clickable labels. Clicks go to the constructor's Context. Each label stores the row position
 * under its own view id as the key, so the listener can tell both which label and which row was
 * tapped.
 */
package com.le4.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.volley.toolbox.ImageLoader;
import com.le4.bean.IndividualityBean;
import com.le4.market.R;
import com.le4.util.InitImageLoader;

public class IndividualityAdapter extends BaseAdapter{

	private Context mContext;
	private LayoutInflater mInflater;
	private IndividualityBean mBean;
	
	public IndividualityAdapter(Context mContext,IndividualityBean mBean) {
		this.mContext = mContext;
		this.mBean = mBean;
		this.mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return mBean.mBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return mBean.mBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		IndividualityViewHolder holderView;
		if (convertView == null) {
		
			convertView = mInflater.inflate(R.layout.individuality_item, null);
			holderView = new IndividualityViewHolder();
			holderView.init(convertView);
			convertView.setTag(holderView);
			
		} else {
			holderView = (IndividualityViewHolder) convertView.getTag();
		}
		
		ImageLoader imageLoader = InitImageLoader.getInstance();
		
		// No default or error image is set, so a recycled row may show its old picture until the
		// new URL loads.
		holderView.individualityItemImg.setImageUrl(mBean.mBeans.get(position).catepic, imageLoader);
		holderView.individualityItemName.setText(mBean.mBeans.get(position).catename);
		// Each category needs at least three entries in mTingTypeBean.mBeans; fewer make get(1) or
		// get(2) throw IndexOutOfBoundsException.
		holderView.individualityItemOne.setText(mBean.mBeans.get(position).mTingTypeBean.mBeans.get(0).name);
		holderView.individualityItemTwo.setText(mBean.mBeans.get(position).mTingTypeBean.mBeans.get(1).name);
		holderView.individualityItemThree.setText(mBean.mBeans.get(position).mTingTypeBean.mBeans.get(2).name);
		// Keyed tags need app resource ids as keys: tapping the second label of row 5 lets the
		// listener read 5 with getTag(R.id.individuality_item_two).
		holderView.individualityItemOne.setTag(R.id.individuality_item_one,position);
		holderView.individualityItemTwo.setTag(R.id.individuality_item_two,position);
		holderView.individualityItemThree.setTag(R.id.individuality_item_three,position);
		// The Context must implement View.OnClickListener, or these casts throw
		// ClassCastException.
		holderView.individualityItemOne.setOnClickListener((View.OnClickListener) mContext);
		holderView.individualityItemTwo.setOnClickListener((View.OnClickListener) mContext);
		holderView.individualityItemThree.setOnClickListener((View.OnClickListener) mContext);
		
		return convertView;
	}

}
