/*
 * Lists AppInfo entries in softmovetosd_item rows, each with an icon, a name and a label chosen by
 * the app's install location. getView reuses rows through the HolderView stored in the tag. It
 * gives each row's button a listener that passes the entry's package name to
 * BusinessUtils.showInstalledAppDetails.
 */
package com.le4.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.le4.bean.AppInfo;
import com.le4.market.R;
import com.le4.util.BusinessUtils;
import com.util.image.SmartImageView;

import java.util.ArrayList;

public class SoftMoveToSDAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Public so callers can swap or edit the list; getView reads it both when binding and when the
	 * button is clicked.
	 */
	public ArrayList<AppInfo> mList;

	public SoftMoveToSDAdapter(ArrayList<AppInfo> list, Context mContext) {
		this.mList = list;
		this.mContext = mContext;
		this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return this.mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderView holderView;
		if (convertView == null) {
			holderView = new HolderView();
			convertView = mInflater.inflate(R.layout.softmovetosd_item, null);
			holderView.appicon = (SmartImageView) convertView.findViewById(R.id.softmovetosd_appicon);
			holderView.appname = (TextView) convertView.findViewById(R.id.softmovetosd_appname);
			holderView.movebtn = (ImageButton) convertView.findViewById(R.id.softmovetosd_movebtn);
			holderView.movetosd_text = (TextView) convertView.findViewById(R.id.movetosd_text);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}

		AppInfo appUnit = mList.get(position);
		// The icon comes from downloadUrl through setImageLocalUrl, with ic_launcher as both the
		// default and the error image.
		holderView.appicon.setImageLocalUrl(appUnit.downloadUrl, R.drawable.ic_launcher, R.drawable.ic_launcher);
		holderView.appname.setText(appUnit.appName);
		// Location value 1 gets the first label; every other value, including 0, gets the second.
		if (appUnit.app_install_location == 1) {
			holderView.movetosd_text.setText("移至内存");
		} else {
			holderView.movetosd_text.setText("移至SD卡");
		}
		// A new listener replaces the old one on each bind. It captures the final position and
		// looks mList up only at click time, so if the list changes before a rebind, the click
		// reaches whatever entry now sits at that index.
		holderView.movebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BusinessUtils.showInstalledAppDetails(mContext, mList.get(position).packageName);
			}
		});
		return convertView;
	}

	public static class HolderView {
		SmartImageView appicon;
		TextView appname;
		ImageButton movebtn;
		TextView movetosd_text;
	}
}
