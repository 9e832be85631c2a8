package com.le4.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Android 7.0 起不能把 file:// 地址交给别的应用，要经 FileProvider 转成 content:// 地址。
 */
public class NougatTools {

    /**
     * FileProvider 在清单里登记的 authorities。
     */
    private static final String AUTHORITY = "com.le4.market.fileprovider";

    /**
     * 给 intent 设上 file 的地址和类型 type，返回这个 intent。
     */
    public static Intent formatFileProviderIntent(Context context, File file, Intent intent, String type) {
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // AUTHORITY must match the provider's authorities in the manifest. getUriForFile
            // throws IllegalArgumentException for a file outside the paths the provider declares.
            uri = FileProvider.getUriForFile(context, AUTHORITY, file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, type);
        return intent;
    }
}
