/*
 * Turns a row of five category tiles into shortcuts, each of which opens its own activity. The
 * constructor finds each tile in the inflated item view and registers this holder as the click
 * listener they all share. onClick maps the clicked view's id to the activity to launch. setUpView
 * ignores its model, so rebinding the row changes nothing.
 */
package com.le4.features.find;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.le4.decorate.BaseHolder;
import com.le4.decorate.MultiTypeAdapter;
import com.le4.features.personalcenter.NewGameTestActivity;
import com.le4.market.R;

public class TypeColumnViewHolder extends BaseHolder<TypeColumnBean> implements View.OnClickListener{
	

	@Override
	public void setUpView(TypeColumnBean model, int position, MultiTypeAdapter adapter) {
		
		
	}
	
	private LinearLayout homeList;
	private LinearLayout homeBiBei;
	private LinearLayout homeGameOpenService;
	private LinearLayout stand_alone;
	private LinearLayout twoimension;
	
	/**
	 * Taken from the item view, so every Intent built in onClick starts its activity from the
	 * context the row was inflated in.
	 */
	Context mContext;
	
	public TypeColumnViewHolder(View itemView) {
		super(itemView);
		
		mContext = itemView.getContext();
		 
		homeBiBei = (LinearLayout)itemView.findViewById(R.id.bibei);
		homeBiBei.setOnClickListener(this);
		
		homeList = (LinearLayout)itemView.findViewById(R.id.list);
		homeList.setOnClickListener(this);
		
		twoimension = (LinearLayout)itemView.findViewById(R.id.twoimension);
		twoimension.setOnClickListener(this);
		
		homeGameOpenService = (LinearLayout)itemView.findViewById(R.id.newgametest);
		homeGameOpenService.setOnClickListener(this);
		
		stand_alone = (LinearLayout)itemView.findViewById(R.id.stand_alone);
		stand_alone.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Only the five tile ids registered in the constructor can reach here; any other id falls
		// to default and nothing is launched.
		switch (id) {
		case R.id.bibei:
			Intent in_b = new Intent();
			in_b.setClass(mContext, NecessaryActivity.class);
			mContext.startActivity(in_b);
			break;
		case R.id.list:
			Intent in_list = new Intent();
			in_list.setClass(mContext, ListActivity.class);
			mContext.startActivity(in_list);
			break;
		case R.id.newgametest:
			Intent in_n = new Intent();
			in_n.setClass(mContext, NewGameTestActivity.class);
			mContext.startActivity(in_n);
			break;
		case R.id.stand_alone:
			Intent in_stand = new Intent();
			in_stand.setClass(mContext, StandAloneActivity.class);
			mContext.startActivity(in_stand);
			break;
		case R.id.twoimension:
			Intent in_t = new Intent();
			in_t.setClass(mContext, ACGActivity.class);
			mContext.startActivity(in_t);
			break;
		default:
			break;
		}
	}
}
