/*
 * Deletes files for the trash-clean screen and parses size strings. deleteFile removes a file or
 * directory tree depth first. freeJunkInfos deletes each listed path, then notifies a Handler. The
 * two string helpers extract a decimal number or strip ASCII letters.
 */
package com.le4.util;

import android.os.Handler;
import android.os.Message;

import com.le4.features.manage.trashclean.TrashCleanActivity;
import com.le4.features.manage.trashclean.TrashCleanListBean;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 一键清理
 */
public class CleanUtil {


    /**
     * 删除文件，可以是文件或文件夹
     *
     * @param file 要删除的等待文件夹
     * @return 删除成功返回true, 否则返回false
     */

    public static boolean deleteFile(File file) {
        // 判断是否为目录
        if (file.isDirectory()) {
            // 取得文件夹中的文件数组
            String[] children = file.list();// 递归删除目录中的子目录下
            // Children go before the directory itself because delete() fails on a non-empty
            // directory; the first failure stops the walk and leaves the rest in place.
            for (String child : children) {
                boolean suc = deleteFile(new File(file, child));
                if (!suc) {
                    return false;
                }
            }
        }
        return file.delete();
    }

    public static void freeJunkInfos(ArrayList<TrashCleanListBean> junks, Handler handler) {
        for (TrashCleanListBean info : junks) {
            File file = new File(info.mPath);
            if (file.exists()) {
                // Plain delete() is used here, so a listed path that is a non-empty directory
                // stays.
                file.delete();
            }
        }
        // MSG_OVERALL_CLEAN_FINISH is sent once every path has been tried, whether or not the
        // deletes succeeded; the handler must expect that code.
        Message msg = handler.obtainMessage(TrashCleanActivity.MSG_OVERALL_CLEAN_FINISH);
        msg.sendToTarget();
    }

    /**
     * 获取存储空间大小---带有小数点的字符串
     */
    public static String getNumberAndPoint(String number) {
        String abc = "\\d+\\.\\d+";
        Pattern compile = Pattern.compile(abc);
        Matcher matcher = compile.matcher(number);
        // Takes the first digits-dot-digits run, e.g. "12.5GB" gives "12.5"; input with no such
        // run, such as "12GB", makes group() throw IllegalStateException.
        matcher.find();
        String numberResult = matcher.group();
        return numberResult;
    }

    /**
     * 去除字符串中的字母
     */

    public static String deleteLetter(String str) {

        // Only ASCII letters are removed, e.g. "3.2MB" becomes "3.2".
        return str.replaceAll("[a-zA-Z]", "");

    }

}
