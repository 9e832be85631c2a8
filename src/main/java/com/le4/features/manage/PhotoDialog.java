/*
 * Shows a title-less dialog pinned to the bottom of the screen at full width with three buttons,
 * and forwards each tap to the listener set through setOnButtonClickListener. The dialog itself
 * does nothing for a tap; the listener decides whether to dismiss it.
 */
package com.le4.features.manage;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.le4.market.R;

/**
 * 选头像的底部对话框：拍照、从相册选、取消，点击交给 OnButtonClickListener。
 */
public class PhotoDialog extends Dialog implements View.OnClickListener {

    private OnButtonClickListener mListener;

    public interface OnButtonClickListener {
        void camera();

        void gallery();

        void cancel();
    }

    public PhotoDialog(Context context) {
        super(context);
        // Window features must be requested before content is set, so this call has to stay ahead
        // of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.photo_dialog);
        Window window = getWindow();
        // getWindow() can return null, so gravity and size are set only when a window exists.
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        findViewById(R.id.photo_dialog_camera).setOnClickListener(this);
        findViewById(R.id.photo_dialog_gallery).setOnClickListener(this);
        findViewById(R.id.photo_dialog_cancel).setOnClickListener(this);
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Taps before a listener is set are ignored.
        if (mListener == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.photo_dialog_camera) {
            mListener.camera();
        } else if (id == R.id.photo_dialog_gallery) {
            mListener.gallery();
        } else {
            mListener.cancel();
        }
    }
}
