package com.le4.features.detail;

/**
 * 详情页评论列表接口 (module=getcomment) 的返回数据。接口已声明，但还没有页面读取其中的字段。
 */
public class DetailCommentsBean {
}
