/*
 * Holds a single indexgameicon string for a column row; type dispatches to the TypeFactory
 * overload for this class to get its view type.
 */
package com.le4.features.find;

import com.le4.decorate.TypeFactory;
import com.le4.decorate.Visitable;

public class TypeColumnBean implements Visitable{
    private String indexgameicon ;

    public String getIndexgameicon() {
        return indexgameicon;
    }

    public void setIndexgameicon(String indexgameicon) {
        this.indexgameicon = indexgameicon;
    }
    @Override
    public int type(TypeFactory typeFactory) {
        return typeFactory.type(this);
    }


}
