/*
 * Binds a list of LocalAppBean entries to rows that show icon, name, a checkbox and an uninstall
 * button. Rows are reused through a HolderView kept in each row's tag. The uninstall button's
 * clicks go to the context, which must implement View.OnClickListener or the cast throws, and the
 * button carries its row position as a tag. The checkbox writes the user's choice back into the
 * bean, so the list holds the checked state.
 */
package com.le4.features.manage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.le4.customview.AppearanceText;
import com.le4.features.home.LocalAppBean;
import com.le4.market.R;
import com.le4.util.AppUtil;

import java.util.ArrayList;

public class AppUninstallAdapter extends BaseAdapter {
	public ArrayList<LocalAppBean> child;
	private Context mContext;
	private LayoutInflater mInflater;

	public AppUninstallAdapter(ArrayList<LocalAppBean> child, Context context) {
		this.child = child;
		mContext = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

	/**
	 * Caches one row's child views so a recycled row skips findViewById.
	 */
	public static class HolderView {
		ImageView appicon;
		TextView appname;
		public CheckBox simplecheck;
		AppearanceText uninstallbtn;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderView holderView = null;
		if (null == convertView) {
			holderView = new HolderView();
			convertView = mInflater
					.inflate(R.layout.softuninstall_item, null);
			holderView.appicon = (ImageView) convertView
					.findViewById(R.id.softuninstall_appicon);
			holderView.appname = (TextView) convertView
					.findViewById(R.id.softuninstall_appname);
			holderView.simplecheck = (CheckBox) convertView
					.findViewById(R.id.softuninstall_checked);
			holderView.uninstallbtn = (AppearanceText) convertView
					.findViewById(R.id.softuninstall_unistallbtn);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		LocalAppBean appUnit = child.get(position);
		// The icon is stored as bytes in the bean and turned into a Drawable on every bind.
		holderView.appicon.setImageDrawable(AppUtil.getInstance().byteToDrawable(
				appUnit.getApkIcon()));
		holderView.appname.setText(appUnit.getApkName());
		// Reset on every bind because a recycled button may still hold the position of the row it
		// showed before.
		holderView.uninstallbtn.setTag(position);
		holderView.uninstallbtn
				.setOnClickListener((View.OnClickListener) mContext);
		// A click listener, not a checked-change listener, so the programmatic setChecked below
		// never writes back into the bean.
		holderView.simplecheck
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (((CheckBox) v).isChecked()) {
							child.get(position).setChecked(true);
						} else {
							child.get(position).setChecked(false);
						}
					}
				});
		// Restores this row's state from its bean, overriding whatever a recycled checkbox last
		// showed.
		holderView.simplecheck.setChecked((child.get(position)).isChecked());
		return convertView;
	}

}
