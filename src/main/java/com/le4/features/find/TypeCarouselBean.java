/*
 * Wraps the carousel's list of FindCarouselBean items for TypeCarouselViewHolder, which sizes its
 * indicator dots and routes clicks from it; type dispatches to the TypeFactory overload for this
 * class.
 */
package com.le4.features.find;

import com.le4.decorate.TypeFactory;
import com.le4.decorate.Visitable;

import java.util.ArrayList;

/**
 * 轮播实体类
 */
public class TypeCarouselBean implements Visitable {

    private ArrayList<FindCarouselBean> findCarouselBeanArrayList;

    public ArrayList<FindCarouselBean> getFindCarouselBeanArrayList() {
        return findCarouselBeanArrayList;
    }

    public void setFindCarouselBeanArrayList(ArrayList<FindCarouselBean> findCarouselBeanArrayList) {
        this.findCarouselBeanArrayList = findCarouselBeanArrayList;
    }

    @Override
    public int type(TypeFactory typeFactory) {
        return typeFactory.type(this);
    }


}
