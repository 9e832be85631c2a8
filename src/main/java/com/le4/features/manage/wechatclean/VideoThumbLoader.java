package com.le4.features.manage.wechatclean;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.LruCache;
import android.widget.ImageView;

import com.le4.market.R;

/**
 * 视频缩略图加载: makes a video's thumbnail off the main thread, keeps it in a memory cache and
 * sets it on the ImageView if that view still shows the same file (the path is in its
 * R.id.wechat_image_icon tag).
 */
public class VideoThumbLoader {

    private LruCache<String, Bitmap> mCache;

    public VideoThumbLoader() {
        // Capacity is an eighth of the heap limit in bytes, the same unit sizeOf returns. A 256 MB
        // limit gives 32 MB.
        int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        mCache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public void showThumbByAsynctack(String path, ImageView imgview) {
        Bitmap cached = mCache.get(path);
        if (cached != null) {
            imgview.setImageBitmap(cached);
        } else {
            // Nothing checks for a task already loading this path, so two quick calls make two
            // thumbnails.
            new ThumbTask(imgview, path).execute();
        }
    }

    private class ThumbTask extends AsyncTask<Void, Void, Bitmap> {
        private ImageView imgView;
        private String path;

        ThumbTask(ImageView imgView, String path) {
            this.imgView = imgView;
            this.path = path;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path,
                    MediaStore.Video.Thumbnails.MINI_KIND);
            if (bitmap != null) {
                // Cached even if the view has moved on, so the next request is served from memory.
                // A null thumbnail is not cached and is tried again next time.
                mCache.put(path, bitmap);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // The view may now show another file. The caller must tag it with the path under
            // R.id.wechat_image_icon before the call.
            if (bitmap != null && path.equals(imgView.getTag(R.id.wechat_image_icon))) {
                imgView.setImageBitmap(bitmap);
            }
        }
    }
}
