/*
 * Reuses one Toast built on the application context, so each show call replaces the current text
 * instead of queueing another toast. The holder class creates the instance on the first
 * getSingleton call.
 */
package com.le4.util;

import android.content.Context;
import android.widget.Toast;

import com.le4.application.LeMarketApplication;

public class OneTimeToast {
    //静态单例里面的变量是只存一个的，所以这个mOneTimeToast也是只有一个了
    private Context mContext;
    private Toast mToast;

    private static class SingletonHoleder {
        private static OneTimeToast mOneTimeToast = new OneTimeToast(LeMarketApplication.Companion.getInstance());
    }

    //获取单例
    public static synchronized OneTimeToast getSingleton() {
        return SingletonHoleder.mOneTimeToast;
    }

    public OneTimeToast(Context mContext) {
        this.mContext = mContext;
        mToast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
    }

    //根据传入的字符串资源id显示
    public void show(int resID) {

        show(mContext.getText(resID));
    }

    //根据传进来的文本显示
    public void show(CharSequence s) {
        mToast.setText(s);
        // Duration is reset on every show, so each message lasts the short period.
        mToast.setDuration(Toast.LENGTH_SHORT);
        mToast.show();
    }

    //隐藏通知的方法
    public void cancle() {
        mToast.cancel();
    }
}
