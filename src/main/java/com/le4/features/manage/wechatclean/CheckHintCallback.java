/*
 * Lets a host receive the hint dialog's yes/no answer and list position.
 */
package com.le4.features.manage.wechatclean;

public interface CheckHintCallback {
    void dialogIsChecked(Boolean result, int position);
}
