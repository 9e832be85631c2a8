/*
 * Lists running programs from ProgrameBean entries in speed_up_item rows, each with an icon, a
 * name, its memory use in MB and a button. getView reuses rows through the HolderView stored in
 * the tag. The Context given to the constructor must implement View.OnClickListener, since it
 * receives every button click and reads the row position from the button's tag.
 */
package com.le4.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.le4.bean.ProgrameBean;
import com.le4.market.R;
import com.util.image.SmartImageView;

import java.util.ArrayList;

public class SpeedUpAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Public, and read by position on every bind, so callers can edit it and then call
	 * notifyDataSetChanged.
	 */
	public ArrayList<ProgrameBean> child;

	public SpeedUpAdapter(ArrayList<ProgrameBean> list, Context context) {
		this.child = list;
		this.mContext = context;
		this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return child.size();
	}

	@Override
	public Object getItem(int position) {
		return child.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holderView;
		if (convertView == null) {
			holderView = new HolderView();
			convertView = mInflater.inflate(R.layout.speed_up_item, null);
			holderView.appicon = (SmartImageView) convertView.findViewById(R.id.softuninstall_appicon);
			holderView.appname = (TextView) convertView.findViewById(R.id.softuninstall_appname);
			holderView.simplecheck = (CheckBox) convertView.findViewById(R.id.softuninstall_checked);
			holderView.uninstallbtn = (TextView) convertView.findViewById(R.id.softuninstall_unistallbtn);
			holderView.appsize = (TextView) convertView.findViewById(R.id.softuninstall_context);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		// getItem returns the entry at the position, so the cast always yields the bean from
		// child.
		ProgrameBean appInfo = (ProgrameBean) getItem(position);
		// The click handler maps this position back to an entry in child.
		holderView.uninstallbtn.setTag(position);
		holderView.appicon.setImageDrawable(appInfo.getIcon());
		holderView.appname.setText(appInfo.getName());
		// The cast throws ClassCastException at bind time if the Context does not implement
		// View.OnClickListener.
		holderView.uninstallbtn.setOnClickListener((View.OnClickListener) mContext);
		// The memory value is appended between the label and "MB"; for example, a getMemory of 12
		// ends the text with "12MB".
		holderView.appsize.setText("占用内存：" + appInfo.getMemory() + "MB");
		return convertView;
	}

	public static class HolderView {
		private TextView appsize;
		SmartImageView appicon;
		TextView appname;
		public CheckBox simplecheck;
		TextView uninstallbtn;
	}
}
