/*
 * Puts an image into an ImageView with Glide, falling back to the logo drawable. Both overloads do
 * nothing off the main thread. When the saved no-download-images preference is on, they show the
 * logo without making any network request.
 */
package com.le4.net;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import com.bumptech.glide.util.Util;
import com.le4.application.LeMarketApplication;
import com.le4.constant.AppConstant;
import com.le4.market.R;
import com.le4.util.PreferencesUtils;

public class SetNetIcon {
    public static void setNetIcon(Context context, String url, ImageView iv){
        // Off the main thread, the method returns and leaves the view unchanged.
        if (Util.isOnMainThread()) {
            // The preference defaults to false, so images download unless the user turned that
            // off.
            if (!PreferencesUtils.getBoolean(LeMarketApplication.Companion.getAppContext(), AppConstant.INSTANCE.getSET_NETWORK_NO_DOWNLOAD_IMAGE(),false)){
                // A null or empty URL shows the bundled logo.
                if (url != null && !url.equals("")) {
                    GlideApp.with(context)
                            .load(url)
                            .centerCrop()
                            .placeholder(R.drawable.logo)
                            .into(iv);
                } else {
                    GlideApp.with(context).load(R.drawable.logo).into(iv);
                }
            }else {
                iv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.logo));
            }
        }
    }



    /**
     * Takes a caller-chosen placeholder. Glide is bound to the application context instead of the
     * caller's, so the request is not tied to a screen's lifecycle.
     */
    public static void setNetIcon(Context context, String url, ImageView iv, int res){
        if (Util.isOnMainThread()) {
            if (!PreferencesUtils.getBoolean(LeMarketApplication.Companion.getAppContext(), AppConstant.INSTANCE.getSET_NETWORK_NO_DOWNLOAD_IMAGE(),false)){
                if (url != null && !url.equals("")) {
                    GlideApp.with(LeMarketApplication.Companion.getAppContext())
                            .load(url)
                            .centerCrop()
                            .placeholder(res)
                            .into(iv);
                } else {
                    GlideApp.with(LeMarketApplication.Companion.getAppContext()).load(R.drawable.logo).into(iv);
                }
            }else {
                iv.setImageDrawable(ContextCompat.getDrawable(LeMarketApplication.Companion.getAppContext(), R.drawable.logo));
            }
        }
    }

}
