/*
 * Header row for the junk list that inflates trash_clean_header into itself and exposes its state
 * text, size number, size unit and ClearView animation as public fields. The activity writes to
 * these fields directly during scanning and cleaning.
 */
package com.le4.features.manage.trashclean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.le4.features.manage.clearview.ClearView;
import com.le4.market.R;

/**
 * 功能：垃圾清理HeaderView
 * 1,包括动画view
 * 2,文字说明垃圾大小
 */
public class TrashCleanHeaderView extends RelativeLayout {
    private Context mContext;
    public TextView trashCleanState;
    public TextView trashCleanSize;
    public TextView trashSizeUnit;
    public ClearView trashCleanView;

    public TrashCleanHeaderView(Context context, ViewGroup parent) {
        super(context);
        mContext = context;
        // Inflating against the parent without attaching gives the header the list's layout
        // params; it is then added as this layout's only child.
        View mHeader =
                LayoutInflater.from(mContext).inflate(R.layout.trash_clean_header,
                        parent, false);
        addView(mHeader);

        trashCleanState = (TextView) findViewById(R.id.trash_clean_state);
        trashCleanSize = (TextView) findViewById(R.id.trash_clean_size);
        trashSizeUnit = (TextView) findViewById(R.id.trash_size_unit);
        trashCleanView = (ClearView) findViewById(R.id.trash_clean_view);
    }

}
