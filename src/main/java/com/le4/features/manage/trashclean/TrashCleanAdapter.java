/*
 * Feeds the ListView one row per junk group from the activity's map, showing each group's name and
 * its size formatted by Formatter.formatFileSize. The map is handed in after construction and read
 * on every call, so setTrashCleanAdapter must be called before the list asks for rows.
 */
package com.le4.features.manage.trashclean;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.le4.market.R;

import java.util.HashMap;

/**
 * 功能:垃圾清理适配器
 */
public class TrashCleanAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context mContext;
    private HashMap<Integer, TrashCleanBean> child;

    public TrashCleanAdapter(Context context) {
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Stores the caller's map reference, so changes the activity makes to it appear after
     * notifyDataSetChanged.
     */
    public void setTrashCleanAdapter(HashMap<Integer, TrashCleanBean> child) {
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
        HolderView holderView;
        // Rows are inflated once and reused; the holder cached in the tag saves the two
        // findViewById lookups.
        if (convertView == null) {
            holderView = new HolderView();
            convertView = mInflater.inflate(R.layout.group_list, null);
            holderView.packageName = (TextView) convertView.findViewById(R.id.package_name);
            holderView.packageSize = (TextView) convertView.findViewById(R.id.package_size);
            convertView.setTag(holderView);
        } else {
            holderView = (HolderView) convertView.getTag();
        }

        // Uses the row position as the map key, which works because the groups are keyed 0 to size
        // minus one.
        TrashCleanBean group = child.get(position);
        holderView.packageName.setText(group.mName);
        holderView.packageSize.setText(Formatter
                .formatFileSize(mContext, group.mSize));
        return convertView;
    }

    public class HolderView {
        TextView packageName;
        TextView packageSize;
    }
}
