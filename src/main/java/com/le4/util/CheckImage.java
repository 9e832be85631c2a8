package com.le4.util;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.le4.market.R;

/**
 * 设置页的开关图片: shows the on or the off picture for the state given to setChecked.
 */
public class CheckImage extends AppCompatImageView {

    public CheckImage(Context context) {
        this(context, null);
    }

    public CheckImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChecked(false);
    }

    public void setChecked(boolean checked) {
        setImageResource(checked ? R.drawable.setting_switch_on : R.drawable.setting_switch_off);
        // The selected state mirrors the checked one, so selectors and isSelected() read the same
        // value. Views start off because the constructor sets false.
        setSelected(checked);
    }
}
