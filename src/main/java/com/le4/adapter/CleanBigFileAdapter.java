/*
 * Binds file entries into rows inflated from clean_bigfile_item, using the same holder-in-tag
 * reuse as the app list adapter. Each HashMap's "apk_path" value is cut to its last path segment
 * to form the label. Every row gets the same document icon whatever the file type. Button clicks
 * go to the Context, with the row position in the button's tag.
 */
package com.le4.adapter;

import android.content.Context;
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

public class CleanBigFileAdapter extends BaseAdapter {

	public ArrayList<HashMap<String, Object>> child;
	private Context mContext;
	private LayoutInflater mInflater;

	public CleanBigFileAdapter(ArrayList<HashMap<String, Object>> child,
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
		if (convertView == null) {
			holderView = new HolderView();
			convertView = mInflater
					.inflate(R.layout.clean_bigfile_item, null);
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
		holderView.uninstallbtn.setTag(position);
		
		// 给文件path截取文件名呀
		String get_path = child.get(position)
				.get("apk_path").toString();
		// Keeps the text after the last slash: "/sdcard/Download/a.apk" has its last '/' at index
		// 16, so the substring starts at 17 and gives "a.apk". A path with no slash gives -1 + 1 =
		// 0 and is kept whole; a trailing slash gives an empty label.
		String end_path = get_path.substring(
				get_path
				.lastIndexOf("/") + 1, get_path.length());
		if (child.get(position)
				.get("apk_path")
				.toString().endsWith(".apk")) {
			
		} else {
	
		}
	
		// The icon is fixed for every row, so a recycled row never keeps an earlier picture.
		holderView.appicon.setImageResource(R.drawable.explorer_file_doc);
		holderView.appname.setText(end_path);
		// The Context must implement View.OnClickListener; the listener reads the position from
		// the button's tag to find the entry in child.
		holderView.uninstallbtn
				.setOnClickListener((View.OnClickListener) this.mContext);
		return convertView;
	}

	/**
	 * Nested holder with the same shape as CleanApkAdapter's own; inside this class it shadows the
	 * package-level HolderView.
	 */
	public static class HolderView {
		SmartImageView appicon;
		TextView appname;
		public CheckBox simplecheck;
		TextView uninstallbtn;

	}
}
