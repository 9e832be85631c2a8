package com.le4.features.search;

/**
 * 一个搜索标签 (SearchTagDataBean 的 result 元素)，字段与 SearchTagBean.DataBean.ResultBean 相同。
 */
public class SearchTagResultBean extends SearchTagBean.DataBean.ResultBean {
}
