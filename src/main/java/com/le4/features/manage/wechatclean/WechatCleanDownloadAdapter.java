/*
 * Renders WeChatDataInfo entries as rows with a name, a readable size and a delete button. It
 * keeps a reference to the list passed to setWechatDownloadAdapter, so the owner changes that list
 * and calls notifyDataSetChanged to refresh. Delete clicks go to the Context, which must implement
 * View.OnClickListener, and the row position sits in the button's tag.
 */
package com.le4.features.manage.wechatclean;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.le4.market.R;

import java.util.ArrayList;

public class WechatCleanDownloadAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<WeChatDataInfo> downList;

	public WechatCleanDownloadAdapter(Context context) {
		mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Must be called before the adapter is attached, because getCount reads downList directly and
	 * would fail on null.
	 */
	public void setWechatDownloadAdapter(ArrayList<WeChatDataInfo> child) {
		this.downList = child;
	}

	@Override
	public int getCount() {
		return downList.size();
	}

	@Override
	public Object getItem(int position) {
		return downList.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holderView = null;
		// A new row is inflated only when none can be recycled; recycled rows reuse the HolderView
		// kept in their tag.
		if (convertView == null) {
			holderView = new HolderView();
			convertView = mInflater.inflate(R.layout.wechat_download_item, null);
			holderView.fileIcon = (ImageView) convertView
					.findViewById(R.id.wechat_download_icon);
			holderView.fileName = (TextView) convertView
					.findViewById(R.id.wechat_download_name);
			holderView.fileSize = (TextView) convertView
					.findViewById(R.id.wechat_download_size);
			holderView.fileDelete = (TextView) convertView
					.findViewById(R.id.wechat_download_delete);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		// Set on every bind, because a recycled row may have shown a different position before.
		holderView.fileDelete.setTag(position);
		holderView.fileName.setText(downList.get(position).name);
		// mSize is treated as a byte count, so 1536 is shown as roughly 1.5 KB.
		holderView.fileSize.setText(Formatter.formatFileSize(mContext,
				downList.get(position).mSize));
		holderView.fileDelete.setOnClickListener((View.OnClickListener) mContext);
		return convertView;
	}

	public static class HolderView {
		ImageView fileIcon;
		TextView fileName;
		TextView fileSize;
		TextView fileDelete;
	}
}
