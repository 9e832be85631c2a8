/*
 * Lets the user crop a bitmap received through a sticky EventBus event, uploads the cropped image
 * as a string, and on success returns it to the caller as JPEG bytes. onCreate registers with
 * EventBus so that the sticky BitMapEvent fills bitmap before it is handed to the clip layout. The
 * download control then clips and encodes the image and calls settingUpdate. That method's
 * callback hides the progress dialog and, only when the reply's state is 1, sets result code 11
 * with the bytes under the "bitmap" extra and finishes.
 */
package com.le4.features.personalcenter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.le4.base.BaseActivity;
import com.le4.event.BitMapEvent;
import com.le4.market.R;
import com.le4.net.RetrofitUtils;
import com.le4.util.AppUtil;
import com.le4.util.PictureUtil;

import java.io.ByteArrayOutputStream;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ModifyPhotoActivity extends BaseActivity implements View.OnClickListener {

    private TextView downIB;
    private ImageButton backIB;
    private Bitmap bitmap;
    private ClipImageLayout mClipImageLayout;
    private ProgressDialog pDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration must come before the next line: when register runs on the main thread, a
        // sticky event posted earlier is delivered during the call, which is what sets bitmap.
        EventBus.getDefault().register(this);
        mClipImageLayout.setImageBitMap(bitmap);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back_ib://头像裁剪返回
                finish();
                break;

            case R.id.head_download_ib:
                // The crop is taken from the layout's current state, turned into a string by
                // PictureUtil, and sent together with the session held by AppUtil.
                Bitmap bitmap = mClipImageLayout.clip();
                String str = PictureUtil.bitmapToString(bitmap);
                settingUpdate(AppUtil.getInstance().getSession(), str);
                break;
        }
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_photo);
    }

    @Override
    public void initView() {
        backIB = (ImageButton) findViewById(R.id.head_back_ib);
        downIB = (TextView) findViewById(R.id.head_download_ib);
        mClipImageLayout = (ClipImageLayout) findViewById(R.id.id_clipImageLayout);
    }

    @Override
    public void initListener() {
        backIB.setOnClickListener(this);
        downIB.setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initLogic() {

    }

    /**
     * Shows the blocking dialog, then sends files and session asynchronously; the outcome is
     * reported later through setResult, not returned.
     */
    private void settingUpdate(String session, String files) {
        openDialog();
        Call<ModifyPhotoBean> call = RetrofitUtils.getInstance().modifyPhotoData(files, session);
        call.enqueue(new Callback<ModifyPhotoBean>() {
            @Override
            public void onResponse(Call<ModifyPhotoBean> call, Response<ModifyPhotoBean> response) {
                ModifyPhotoBean mBean = response.body();
                hidePDialog();
                // A null body or any state other than 1 only hides the dialog, so the screen stays
                // open with no message.
                if (mBean != null && mBean.getState() == 1) {
                    Bitmap bitmap = mClipImageLayout.clip();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // Clips again and compresses at JPEG quality 60 into the Intent extra; result
                    // code 11 is the value ModifyUserDataActivity checks before reading the
                    // "bitmap" bytes.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);
                    byte[] datas = baos.toByteArray();
                    Intent data = new Intent();
                    data.putExtra("bitmap", datas);
                    setResult(11, data);
                    finish();
                }
            }

            @Override
            public void onFailure(Call<ModifyPhotoBean> call, Throwable t) {
                Toast.makeText(ModifyPhotoActivity.this, "上传图片失败，请重试。", Toast.LENGTH_SHORT).show();
                hidePDialog();
            }
        });
    }

    /**
     * Each call replaces pDialog with a new dialog; touches outside it do not dismiss it, so it
     * stays until hidePDialog runs.
     */
    private void openDialog() {
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("\u8bf7\u6414\u7b49...");
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.show();
    }

    /**
     * Setting the field to null lets both the callbacks and onDestroy call this without dismissing
     * twice.
     */
    private void hidePDialog() {
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        hidePDialog();
        super.onDestroy();
    }



    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }


    /**
     * Sticky, so a BitMapEvent posted before this activity registers is still delivered; MAIN
     * makes the assignment run on the UI thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(BitMapEvent event) {
        bitmap = event.message;
    }
}
