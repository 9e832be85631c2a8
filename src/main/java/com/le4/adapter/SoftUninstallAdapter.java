/*
 * Lists AppInfo entries in softuninstall_item rows, each with an icon, a name, an uninstall button
 * and a check box. Each check box's state lives in its AppInfo, not in the view. The owning
 * Fragment supplies the inflater through its Activity. It must implement View.OnClickListener,
 * because it receives uninstall clicks and reads the row position from the button's tag.
 */
package com.le4.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.le4.bean.AppInfo;
import com.le4.market.R;
import com.util.image.SmartImageView;

import java.util.ArrayList;

public class SoftUninstallAdapter extends BaseAdapter {
	/**
	 * A Fragment rather than a Context: it is used both for getActivity and as the click listener.
	 */
	private Fragment mContext;
	private LayoutInflater mInflater;
	public ArrayList<AppInfo> child;

	public SoftUninstallAdapter(ArrayList<AppInfo> list, Fragment mContext) {
		this.child = list;
		this.mContext = mContext;
		// getActivity returns null while the fragment is detached, so the adapter must be built
		// after attachment or this line throws.
		this.mInflater = (LayoutInflater) mContext.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderView holderView;
		if (convertView == null) {
			holderView = new HolderView();
			convertView = mInflater.inflate(R.layout.softuninstall_item, null);
			holderView.appicon = (SmartImageView) convertView.findViewById(R.id.softuninstall_appicon);
			holderView.appname = (TextView) convertView.findViewById(R.id.softuninstall_appname);
			holderView.simplecheck = (CheckBox) convertView.findViewById(R.id.softuninstall_checked);
			holderView.uninstallbtn = (TextView) convertView.findViewById(R.id.softuninstall_unistallbtn);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}

		AppInfo appUnit = child.get(position);
		holderView.appicon.setImageLocalUrl(appUnit.downloadUrl, R.drawable.ic_launcher, R.drawable.ic_launcher);
		holderView.appname.setText(appUnit.appName);
		holderView.uninstallbtn.setTag(position);
		// The cast fails at bind time if the fragment does not implement View.OnClickListener.
		holderView.uninstallbtn.setOnClickListener((View.OnClickListener) mContext);
		// The click listener copies the box's new state into the entry, so the choice survives row
		// recycling and callers can collect checked entries from child.
		holderView.simplecheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (((CheckBox) v).isChecked()) {
					child.get(position).setChecked(true);
				} else {
					child.get(position).setChecked(false);
				}
			}
		});
		// This runs after the listener is set, but setChecked does not fire an OnClickListener, so
		// restoring the state from the entry does not write back to it.
		holderView.simplecheck.setChecked(child.get(position).isChecked());
		return convertView;
	}

	public static class HolderView {
		SmartImageView appicon;
		TextView appname;
		public CheckBox simplecheck;
		TextView uninstallbtn;
	}
}
