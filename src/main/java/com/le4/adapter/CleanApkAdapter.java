/*
 * Binds a list of app entries, each a HashMap holding an "icon" Drawable and an "appname" value,
 * into rows inflated from clean_apk_item. A view holder kept in each row's tag avoids repeated
 * view lookups. The button in every row forwards its clicks to the Context given to the
 * constructor. The button's tag holds the row position, so that listener can find the matching map
 * in child.
 */
package com.le4.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.le4.market.R;
import com.util.image.SmartImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class CleanApkAdapter extends BaseAdapter {

	/**
	 * Public list read by index on every bind; getCount follows its current size, so callers that
	 * change it must call notifyDataSetChanged before the list redraws.
	 */
	public ArrayList<HashMap<String, Object>> child;
	private Context mContext;
	private LayoutInflater mInflater;

	public CleanApkAdapter(ArrayList<HashMap<String, Object>> child,
			Context mContext) {
		super();
		this.child = child;
		this.mContext = mContext;
		this.mInflater = (LayoutInflater) this.mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return child.size();
	}

	@Override
	public Object getItem(int arg0) {
		return child.size();
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holderView;
		// A null convertView means a fresh row, so the layout is inflated and its views looked up
		// once; a recycled row gets the same holder back from its tag.
		if (convertView == null) {
			holderView = new HolderView();
			convertView = mInflater
					.inflate(R.layout.clean_apk_item, null);
			holderView.appicon = (SmartImageView) convertView
					.findViewById(R.id.softuninstall_appicon);
			holderView.appname = (TextView) convertView
					.findViewById(R.id.softuninstall_appname);
			holderView.simplecheck = (CheckBox) convertView
					.findViewById(R.id.softuninstall_checked);
			holderView.uninstallbtn = (TextView) convertView
					.findViewById(R.id.softuninstall_unistallbtn);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		// Set on every bind, not only on inflate, because a recycled row can show a new position:
		// a row first built for position 0 and reused for position 7 must report 7.
		holderView.uninstallbtn.setTag(position);
		holderView.appicon.setImageDrawable((Drawable) child.get(position)
				.get("icon"));
		holderView.appname.setText(child.get(position).get("appname")
				.toString());
		// The constructor's Context must implement View.OnClickListener, or this cast throws
		// ClassCastException.
		holderView.uninstallbtn
				.setOnClickListener((View.OnClickListener) this.mContext);
		return convertView;
	}

	/**
	 * simplecheck is public while the other fields are package-private; getView looks it up but
	 * never binds it.
	 */
	public static class HolderView {
		SmartImageView appicon;
		TextView appname;
		public CheckBox simplecheck;
		TextView uninstallbtn;

	}
}
