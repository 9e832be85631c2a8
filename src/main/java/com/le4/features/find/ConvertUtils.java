package com.le4.features.find;

import android.content.Context;

/**
 * Unit conversion for the find rows.
 */
public class ConvertUtils {

    /**
     * dp to pixels for this screen's density, rounded.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds the result: 10 dp at density 1.5 gives 15, and 3 dp
        // gives 4.5 + 0.5, so 5.
        return (int) (dpValue * scale + 0.5f);
    }
}
