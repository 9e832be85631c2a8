/*
 * Marks an audio file already indexed by MediaStore as a ringtone, notification sound, alarm or
 * all three, and makes it the system default for that role. setVoice finds the MediaStore row by
 * file path and rewrites its IS_* flags. It then builds the row's content URI and passes it to
 * RingtoneManager. The int constants select the role in both switches, and the given context is
 * kept in a static field shared by all calls.
 */
package com.le4.util;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;

public class SettingTing {

    /**
     * Overwritten on every setVoice call, so it holds the context from the most recent call.
     */
    private static Context mContext;

    /**
     * The four values 0 to 3 are the only ones either switch handles; any other value skips the
     * flag puts and the default setting.
     */
    public static final int RINGTONE = 0;
    public static final int NOTIFICATION = 1;
    public static final int ALARM = 2;
    public static final int ALL = 3;

    public static void setVoice(Context context, String filepath, int setType) {

        mContext = context;
        ContentValues cv = new ContentValues();
        // Chooses the internal or external audio collection from the path, and the same URI is
        // used for the query, the update and the final content URI.
        Uri musicuri = MediaStore.Audio.Media.getContentUriForPath(filepath);
        Cursor cursor = mContext.getContentResolver().query(musicuri, null,
                MediaStore.MediaColumns.DATA + "=?", new String[] { filepath }, null);//MediaStore.MediaColumns.DATA指的是本地存储的文件的具体路径
        // A file that MediaStore has not indexed gives no row, so nothing is updated or set and
        // the cursor is just closed.
        if (cursor.moveToFirst() && cursor.getCount() > 0) {
            // The projection is null, so this reads the first column of the matching row; it is
            // later parsed with Long.valueOf, which throws on a non-numeric value.
            String _id = cursor.getString(0);
            switch (setType) {
                case RINGTONE:

                    cv.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                    cv.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                    cv.put(MediaStore.Audio.Media.IS_ALARM, false);
                    // IS_MUSIC is cleared in every case, so the file stops being listed as music
                    // once it is assigned a role.
                    cv.put(MediaStore.Audio.Media.IS_MUSIC, false);
                    break;
                case NOTIFICATION:

                    cv.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                    cv.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                    cv.put(MediaStore.Audio.Media.IS_ALARM, false);
                    cv.put(MediaStore.Audio.Media.IS_MUSIC, false);
                    break;
                case ALARM:
                    cv.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                    cv.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                    cv.put(MediaStore.Audio.Media.IS_ALARM, true);
                    cv.put(MediaStore.Audio.Media.IS_MUSIC, false);
                    break;

                case ALL:
                    cv.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                    cv.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                    cv.put(MediaStore.Audio.Media.IS_ALARM, true);
                    cv.put(MediaStore.Audio.Media.IS_MUSIC, false);
                    break;
            }
            // The update matches by path again rather than by id, so every row with this exact
            // DATA value gets the flags.
            mContext.getContentResolver().update(musicuri, cv,
                    MediaStore.MediaColumns.DATA + "=?", new String[] { filepath });
            // The row id appended to the collection URI gives the single-item URI that
            // RingtoneManager stores as the default.
            Uri uri = ContentUris.withAppendedId(musicuri, Long.valueOf(_id));
            switch (setType) {
                case RINGTONE:
                    RingtoneManager.setActualDefaultRingtoneUri(mContext,
                            RingtoneManager.TYPE_RINGTONE, uri);
                    break;
                case NOTIFICATION:
                    RingtoneManager.setActualDefaultRingtoneUri(mContext,
                            RingtoneManager.TYPE_NOTIFICATION, uri);
                    break;
                case ALARM:
                    RingtoneManager.setActualDefaultRingtoneUri(mContext,
                            RingtoneManager.TYPE_ALARM, uri);
                    break;
                case ALL:
                    RingtoneManager.setActualDefaultRingtoneUri(mContext,
                            RingtoneManager.TYPE_ALL, uri);
                    break;
            }
        }
        cursor.close();
    }
}
