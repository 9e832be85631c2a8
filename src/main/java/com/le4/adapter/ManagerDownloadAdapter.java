/*
 * Builds the rows of an expandable download manager list, where each group comes from one entry of
 * a string array and each child is a DownloadInfo taken from a list of lists, indexed first by
 * group and then by child. getChildView reuses row views through a holder kept in the view tag and
 * turns the numeric download state into button text and progress bar visibility. It then
 * recomputes the percentage and size from the file on disk, writes them back into the
 * DownloadInfo, and renders them. Clicks on the state and delete buttons go to the Context, which
 * must implement View.OnClickListener, and each button carries the group and child positions in
 * its tags so the handler can find the item.
 */
package com.le4.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.le4.bean.DownloadInfo;
import com.le4.market.R;
import com.le4.util.BusinessUtils;
import com.util.image.SmartImageConfig;
import com.util.image.SmartImageView;
import com.util.image.WebImageCache;

import java.io.File;
import java.util.ArrayList;

/**
 * @function:下载管理列表Adapter
 */
public class ManagerDownloadAdapter extends BaseExpandableListAdapter {

	/**
	 * Group titles; only the array length is used, as the group count, so child needs at least
	 * this many inner lists.
	 */
	private String[] grouStrings;
	/**
	 * Outer index is the group position and inner index is the child position; getChildView writes
	 * progress fields back into these objects.
	 */
	public ArrayList<ArrayList<DownloadInfo>> child;
	private WebImageCache webImageCache;
	private LayoutInflater mInflater;
	private Context mContext;

	public ManagerDownloadAdapter(String[] grouStrings, ArrayList<ArrayList<DownloadInfo>> child, Context context) {
		this.grouStrings = grouStrings;
		this.child = child;
		this.mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		webImageCache = new WebImageCache(mContext);
	}

	@Override
	public int getGroupCount() {
		return grouStrings.length;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Assumes child holds a list for every group position; a shorter outer list makes this
		// throw IndexOutOfBoundsException.
		return child.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Returns the boxed position, not a data object; callers that need the DownloadInfo must
		// index child themselves.
		return groupPosition;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// Inflates a new header on every call, ignoring convertView, and fills in nothing per
		// group, so grouStrings never reaches the screen.
		return mInflater.inflate(R.layout.download_manager_list_tab, null);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		DownloadInfo downloadInfo = child.get(groupPosition).get(childPosition);

		HolderView holderView = null;
		// A new row gets its views looked up once and stored as the tag; a recycled row reads them
		// back, so every field below must be reset on each call.
		if (convertView == null) {
			holderView = new HolderView();
			convertView = mInflater.inflate(R.layout.download_manager_activity_item, null);

			holderView.imgAppIcon = (SmartImageView) convertView.findViewById(R.id.imgAppIcon);
			holderView.txtAppName = (TextView) convertView.findViewById(R.id.txtAppName);// App name
			holderView.btnDownloadState = (TextView) convertView.findViewById(R.id.btnDownloadState);
			holderView.progressBarDownload = (ProgressBar) convertView.findViewById(R.id.progressBarDownload);
			holderView.txtDownloadMessage = (TextView) convertView.findViewById(R.id.txtDownloadMessage);
			holderView.download_text = (TextView) convertView.findViewById(R.id.download_text);// 百分比
			holderView.download_delete = (TextView) convertView.findViewById(R.id.download_delete);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}

		// states: 1 downloaded, 0 downloading, -1 waiting, 2 paused, 3 installed, 5 failed
		if (downloadInfo.download_state == 1) {
			holderView.progressBarDownload.setVisibility(View.GONE);
			holderView.txtDownloadMessage.setVisibility(View.VISIBLE);
			holderView.btnDownloadState.setText("安装");
			holderView.btnDownloadState.setBackgroundResource(R.drawable.pipadowload_green);
		} else if (downloadInfo.download_state == 0) {
			holderView.progressBarDownload.setVisibility(View.VISIBLE);
			holderView.txtDownloadMessage.setVisibility(View.VISIBLE);
			holderView.btnDownloadState.setText("暂停");
			holderView.btnDownloadState.setBackgroundResource(R.drawable.pipadowload_green);
		} else if (downloadInfo.download_state == -1) {
			holderView.progressBarDownload.setVisibility(View.VISIBLE);
			holderView.txtDownloadMessage.setVisibility(View.VISIBLE);
			holderView.btnDownloadState.setText("等待");
			holderView.btnDownloadState.setBackgroundResource(R.drawable.pipadowload_green);
		} else if (downloadInfo.download_state == 2) {
			holderView.progressBarDownload.setVisibility(View.VISIBLE);
			holderView.txtDownloadMessage.setVisibility(View.VISIBLE);
			holderView.btnDownloadState.setText("继续");
			holderView.btnDownloadState.setBackgroundResource(R.drawable.pipadowload_green);
		} else if (downloadInfo.download_state == 3) {
			holderView.progressBarDownload.setVisibility(View.GONE);
			holderView.txtDownloadMessage.setVisibility(View.VISIBLE);
			holderView.btnDownloadState.setText("打开");
			holderView.btnDownloadState.setBackgroundResource(R.drawable.pipadowload_green);
		} else if (downloadInfo.download_state == 5) {
			holderView.progressBarDownload.setVisibility(View.VISIBLE);
			holderView.txtDownloadMessage.setVisibility(View.VISIBLE);
			holderView.btnDownloadState.setText("重试");
			holderView.btnDownloadState.setBackgroundResource(R.drawable.pipadowload_green);
		}

		// The plain tag holds the group and a keyed tag holds the child; the keys differ per
		// button (R.id.txtAppName here, R.id.download_delete below), so the handler must read with
		// the matching key.
		holderView.btnDownloadState.setOnClickListener((View.OnClickListener) mContext);
		holderView.btnDownloadState.setTag(Integer.valueOf(groupPosition));
		holderView.btnDownloadState.setTag(R.id.txtAppName, Integer.valueOf(childPosition));

		holderView.download_delete.setOnClickListener((View.OnClickListener) mContext);
		holderView.download_delete.setTag(Integer.valueOf(groupPosition));
		holderView.download_delete.setTag(R.id.download_delete, Integer.valueOf(childPosition));

		// fileDir is joined to fileName with no separator, so it must already end in one.
		File file = new File(downloadInfo.fileDir + downloadInfo.fileName);
		if (file.exists()) {
			// A total of zero or less would divide by zero, so progress is reset instead.
			// Otherwise the multiply comes first in long arithmetic, e.g. 2,500,000 of 10,000,000
			// bytes gives 250,000,000 / 10,000,000 = 25.
			if (downloadInfo.totalSize <= 0) {
				downloadInfo.appcurrentpercent = 0;
				downloadInfo.downloadSize = 0;
			} else {
				// child.get(...).get(...) returns the same object as downloadInfo, so each pair of
				// lines sets the same field twice.
				child.get(groupPosition).get(childPosition).appcurrentpercent = (int)(file.length() * 100 / downloadInfo.totalSize);
				downloadInfo.appcurrentpercent = (int)(file.length() * 100 / downloadInfo.totalSize);
				child.get(groupPosition).get(childPosition).downloadSize = (file.length());
				downloadInfo.downloadSize = (file.length());
			}
		} else {
			// With no file on disk, a nonzero stored percent is kept; only a zero percent also
			// clears downloadSize.
			if (downloadInfo.appcurrentpercent == 0) {
				downloadInfo.appcurrentpercent = 0;
				downloadInfo.downloadSize = (0);
			}
		}

		SmartImageConfig mConfig = new SmartImageConfig();
		// When the no_download_image preference is true, the fixed logo is shown and no icon URL
		// is requested.
		if(!BusinessUtils.getSharedPreference(mContext).getBoolean("no_download_image",false)){
			mConfig.isAutoRotate = false;
			mConfig.isDownloadImage = true;
			mConfig.isRound = true;
			holderView.imgAppIcon.setImageUrl(downloadInfo.app_icon_url, Integer.valueOf(R.drawable.logo), Integer.valueOf(R.drawable.logo),mConfig);
		}else{
			mConfig.isAutoRotate = false;
			mConfig.isDownloadImage = false;
			mConfig.isRound = true;
			holderView.imgAppIcon.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.logo));
		}

		holderView.txtAppName.setText(downloadInfo.appName);
		holderView.progressBarDownload.setProgress(downloadInfo.appcurrentpercent);

		// Finished states (1 and 3) show a single size: the real file length when the file exists,
		// which also replaces totalSize, or else the stored totalSizeName text.
		if (downloadInfo.download_state == 1
				|| downloadInfo.download_state == 3) {
			if (file.exists()){
				downloadInfo.totalSize = file.length();
				holderView.txtDownloadMessage.setText(BusinessUtils.size(downloadInfo.totalSize));
			}else {
				holderView.txtDownloadMessage.setText(downloadInfo.totalSizeName);
			}
		} else {
			// File.length() is 0 for a missing file, so this overwrites the size kept in the
			// branch above.
			downloadInfo.downloadSize = (file.length());
			// Without a known total, the right-hand side falls back to totalSizeName or the
			// literal "0B".
			if(downloadInfo.totalSize <= 0){
				holderView.txtDownloadMessage.setText(downloadInfo.appcurrentpercent
						+ "%("+BusinessUtils.size(downloadInfo.downloadSize) + "/"+(downloadInfo.totalSizeName!=null?downloadInfo.totalSizeName:"0B")+")");
			}else{
				holderView.txtDownloadMessage.setText(downloadInfo.appcurrentpercent
						+ "%("+BusinessUtils.size(downloadInfo.downloadSize) + "/"+BusinessUtils.size(downloadInfo.totalSize)+")");
			}

		}

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Cached child views of one download row; inside this adapter the name refers to this inner
	 * class, not the package-level HolderView.
	 */
	class HolderView // 异步加载所需
	{
		SmartImageView imgAppIcon;
		TextView txtAppName;
		TextView btnDownloadState;
		ProgressBar progressBarDownload;
		TextView txtDownloadMessage;
		TextView download_text;
		TextView download_delete;
	}
}
