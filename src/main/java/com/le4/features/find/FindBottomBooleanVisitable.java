/*
 * Wraps one nullable Boolean as a list item; FindFactory maps any instance of this class to its
 * footer view type, so adding one to a list shows the bottom view.
 */
package com.le4.features.find;

import com.le4.decorate.TypeFactory;
import com.le4.decorate.Visitable;

/**
 * Describe:用来记录是否有下一页
 */

public class FindBottomBooleanVisitable implements Visitable {
    private Boolean mBoolean;

    public FindBottomBooleanVisitable() {
    }

    public FindBottomBooleanVisitable(Boolean aBoolean) {
        mBoolean = aBoolean;
    }

    public Boolean getBoolean() {
        return mBoolean;
    }

    public void setBoolean(Boolean aBoolean) {
        mBoolean = aBoolean;
    }

    @Override
    public int type(TypeFactory typeFactory) {
        // Lets the factory choose the view type by checking this object's class.
        return typeFactory.type(this);
    }
}
