/*
 * Maps items to view-type ints and builds a BaseHolder for each type.
 */
package com.le4.decorate;

import android.view.ViewGroup;

public interface TypeFactory {

    BaseHolder createViewHolder(int type, ViewGroup parent, MultiTypeAdapter adapter);

    int type(Object item);
}
