/*
 * Binds the list's footer row, whose text shows the loading string while the visitable's boolean
 * is true and the loaded string once it is false.
 */
package com.le4.features.find;

import android.view.View;
import android.widget.TextView;

import com.le4.decorate.BaseHolder;
import com.le4.decorate.MultiTypeAdapter;
import com.le4.market.R;

public class TypeBottomViewHolder extends BaseHolder<FindBottomBooleanVisitable> {

    private TextView mTextView;

    public TypeBottomViewHolder(View itemView) {
        super(itemView);
         mTextView = (TextView) itemView.findViewById(R.id.bottom_loading);
    }

    @Override
    public void setUpView(FindBottomBooleanVisitable hasNext, int position, MultiTypeAdapter adapter) {

        if (hasNext.getBoolean()){
            mTextView.setText(R.string.loading);
        }else {
            mTextView.setText(R.string.loaded);
        }
    }
}
