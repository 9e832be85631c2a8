/*
 * Lets a model item report its view type by consulting a TypeFactory.
 */
package com.le4.decorate;

/**
 * Model 类需要继承该接口当在adapter需要识别onBindViewHolder的数据是哪个对应的type
 * 这样不容易出现数据错误，而且容易根据需求进行扩布局
 */

public interface Visitable {

    int type(TypeFactory typeFactory);
}
