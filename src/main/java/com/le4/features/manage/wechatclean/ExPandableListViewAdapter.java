/*
 * Adapts a list of OneLevelData groups to an ExpandableListView: each group row shows the group's
 * title, and each child row shows one WeChatDataInfo's name and its size formatted for display.
 * Every row and count is read from datas by position, so the list given to the constructor, or
 * later to flashData, is the only source the view reads.
 */
package com.le4.features.manage.wechatclean;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.le4.market.R;

import java.util.ArrayList;

/**
 * 微信清理分组列表适配器: groups are OneLevelData titles, children are the scanned categories
 * with their sizes.
 */
public class ExPandableListViewAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Held by reference, not copied; it and every group's getList() must be non-null, or the count
     * methods throw when the list view asks for sizes.
     */
    private ArrayList<OneLevelData> datas;

    public ExPandableListViewAdapter(Context context, ArrayList<OneLevelData> datas) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.datas = datas;
    }

    /**
     * Shows the given groups in place of the current ones.
     */
    public void flashData(ArrayList<OneLevelData> datas) {
        this.datas = datas;
        // notifyDataSetChanged makes the list view ask again for counts and rows, now read from
        // the new datas.
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return datas.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return datas.get(groupPosition).getList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return datas.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return datas.get(groupPosition).getList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions, which is why hasStableIds reports false: after flashData the
        // same id may name a different group or child.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, so each text it shows is set again below; a new row
        // is inflated without attaching it to parent.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.wechat_clean_group_item, parent, false);
        }
        TextView title = (TextView) convertView.findViewById(R.id.wechat_group_title);
        title.setText(datas.get(groupPosition).getTitle());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.group_list, parent, false);
        }
        WeChatDataInfo info = datas.get(groupPosition).getList().get(childPosition);
        ((TextView) convertView.findViewById(R.id.package_name)).setText(info.name);
        ((TextView) convertView.findViewById(R.id.package_size)).setText(Formatter.formatFileSize(mContext, info.mSize));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
