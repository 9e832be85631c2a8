/*
 * Binds the APK maps passed to setCleanApkAdapter into rows showing an icon and a name. Each row's
 * delete button carries its position as a tag and sends clicks to the context, which must
 * implement View.OnClickListener. The list is held by reference, so the caller's changes show
 * after notifyDataSetChanged.
 */
package com.le4.features.manage;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.le4.customview.AppearanceText;
import com.le4.market.R;

import java.util.ArrayList;
import java.util.HashMap;

public class CleanApkAdapter extends BaseAdapter {
	/**
	 * Must be set before the adapter is first asked for its count, since getCount reads its size.
	 */
	public ArrayList<HashMap<String, Object>> child;
	private Context mContext;
	private LayoutInflater mInflater;

	public CleanApkAdapter(Context mContext) {
		this.mContext = mContext;
		this.mInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setCleanApkAdapter(ArrayList<HashMap<String, Object>> child) {
		this.child = child;
	}

	@Override
	public int getCount() {
		return child.size();
	}

	@Override
	public Object getItem(int position) {
		return child.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holderView = null;
		if (convertView == null) {
			holderView = new HolderView();
			// Inflated with no parent, so the layout's root layout parameters are not applied from
			// a container.
			convertView = mInflater.inflate(R.layout.clean_apk_item, null);
			holderView.appicon = (ImageView) convertView.findViewById(R.id.softuninstall_appicon);
			holderView.appname = (TextView) convertView.findViewById(R.id.softuninstall_appname);
			holderView.simplecheck = (CheckBox) convertView.findViewById(R.id.softuninstall_checked);
			holderView.uninstallbtn = (AppearanceText) convertView.findViewById(R.id.softuninstall_unistallbtn);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		
		// Rewritten on every bind because a recycled row may have held another position.
		holderView.uninstallbtn.setTag(position);
		holderView.appicon.setImageDrawable((Drawable) child.get(position).get("icon"));
		// Reads the "appname" entry that CleanApkActivity.getPackageInfo stores.
		holderView.appname.setText(child.get(position).get("appname").toString());
		holderView.uninstallbtn.setOnClickListener((View.OnClickListener) mContext);
		return convertView;
	}
	
	public static class HolderView {
		ImageView appicon;
		TextView appname;
		AppearanceText uninstallbtn;
		public CheckBox simplecheck;
	}
}
