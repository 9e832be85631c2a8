/*
 * Lists apps by name and icon taken from maps keyed "appname" and "appicon", inflating
 * clean_boot_item with View.inflate and the stored Context. A SetViewHolder kept in the row's tag
 * lets recycled rows skip view lookups. Unlike the other clean adapters, it sets no click
 * listeners, and getItem returns the row's map itself.
 */
package com.le4.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.le4.market.R;

import java.util.HashMap;
import java.util.List;

public class CleanBootAdapter extends BaseAdapter {

	private Context mContext;
	private List<HashMap<String, Object>> bootAppNames;

	public CleanBootAdapter(Context context,
			List<HashMap<String, Object>> list) {
		this.mContext = context;
		this.bootAppNames = list;
	}

	@Override
	public int getCount() {
		return this.bootAppNames.size();
	}

	@Override
	public Object getItem(int position) {
		return this.bootAppNames.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Read before the view is prepared; a map without "appname" makes toString throw
		// NullPointerException.
		String info = bootAppNames.get(position).get("appname").toString();
		View view;
		SetViewHolder holder;
		if (convertView == null) {
			view = View.inflate(mContext, R.layout.clean_boot_item, null);
			holder = new SetViewHolder();
			holder.iv_icon = (ImageView) view
					.findViewById(R.id.cleancache_item_icon);
			holder.tv_name = (TextView) view
					.findViewById(R.id.cleancache_item_name);
			holder.tv_cache = (TextView) view
					.findViewById(R.id.cleancache_item_size);
			view.setTag(holder);
		} else {
			// Recycled rows reuse both the view and the holder stored in its tag on first inflate.
			view = convertView;
			holder = (SetViewHolder) view.getTag();
		}
		holder.tv_name.setText(info);
		// The "appicon" value must be a Drawable or null, or the cast throws ClassCastException.
		holder.iv_icon.setImageDrawable((Drawable) bootAppNames.get(position)
				.get("appicon"));

		return view;
	}
}
