/*
 * Shows the signed-in user's profile (avatar, nickname and coin count) and lets the user rename
 * themselves or replace the avatar. The nickname path reads the EditText, skips unchanged or empty
 * text, and posts the name through settingUpdate, which saves it to preferences and updates the
 * views only when the server's status is 1. The avatar path starts from PhotoDialog's camera or
 * gallery callbacks, loads a downscaled, rotation-corrected bitmap, posts it as a sticky
 * BitMapEvent and opens ModifyPhotoActivity with request 11. When that screen returns result code
 * 11, onActivityResult decodes the JPEG bytes it carries into the avatar view.
 */
package com.le4.features.personalcenter;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.le4.customview.CircleImageView;
import com.le4.event.BitMapEvent;
import com.le4.features.downloadmanager.DownloadManagerActivity;
import com.le4.features.manage.PhotoDialog;
import com.le4.features.search.SearchActivity;
import com.le4.market.R;
import com.le4.net.RetrofitUtils;
import com.le4.net.SetNetIcon;
import com.le4.util.AbsolutePathUtil;
import com.le4.util.AppUtil;
import com.le4.util.OneTimeToast;
import com.le4.util.PictureUtil;
import com.le4.util.PreferencesUtils;
import com.orhanobut.logger.Logger;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ModifyUserDataActivity extends AppCompatActivity implements View.OnClickListener, PhotoDialog.OnButtonClickListener {

    private ImageButton backIB, searchIB, downIB;
    private PhotoDialog mPD;
    private ProgressDialog pDialog;

    private TextView updateNickName;
    private TextView updateShowPhone;
    private TextView updateShowKuBi;
    private CircleImageView updatePhoto;
    private EditText updateShowNickName;

    private TextView toolbarName;
    private TextView modifyNickName;
    private TextView saveNickName;
    private TextView upatePhoto;
    private RelativeLayout loginRl;

    /**
     * Request codes for startActivityForResult, matched in onActivityResult; the crop screen uses
     * the literal 11, and the camera permission request uses 110.
     */
    public static final int NONE = 0;
    public static final int PHOTOHRAPH = 1;// 拍照
    public static final int PHOTOZOOM = 2; // 相册选图
    public static final int PHONE = 26;
    public static final int LOGIN = 19;

    // 头像名称
    private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
    public static final String IMAGE_UNSPECIFIED = "image/*";
    private String photoUrl;

    /**
     * Set by openCamera and read when the capture result returns; deleted once a crop result with
     * code 11 arrives.
     */
    private File tempFile;
    /**
     * Holds the last loaded bitmap, which reaches the crop screen through the sticky event rather
     * than the Intent.
     */
    private Bitmap rotatingBitMap;

    private String QQ;
    private String weChat;
    private String kuBi;
    /**
     * Last saved nickname, used to skip a save when the text is unchanged; it is updated only
     * after the server accepts a rename.
     */
    private String tempNickName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_info);
        mPD = new PhotoDialog(this);
        mPD.setOnButtonClickListener(this);
        QQ = getIntent().getStringExtra("qq");
        weChat = getIntent().getStringExtra("wechat");
        // A missing kubi extra gives null, and string concatenation in setText then prints the
        // text null before the suffix.
        kuBi = getIntent().getStringExtra("kubi");
        initView();
    }

    private void initView() {
        toolbarName = (TextView) findViewById(R.id.base_boolbar_name);
        toolbarName.setText("个人信息");
        backIB = ((ImageButton) findViewById(R.id.head_back_ib));
        downIB = ((ImageButton) findViewById(R.id.head_download_ib));
        searchIB = ((ImageButton) findViewById(R.id.head_search_ib));
        backIB.setOnClickListener(this);
        downIB.setOnClickListener(this);
        searchIB.setOnClickListener(this);
        //展示头像
        updatePhoto = (CircleImageView) findViewById(R.id.update_show_photo);
        //编辑昵称
        updateShowNickName = (EditText) findViewById(R.id.update_edit_nickname);
        // Starts non-focusable so the nickname cannot be edited until the modify control turns
        // focus on.
        updateShowNickName.setFocusable(false);
        //展示用户拥有的酷币数量
        updateShowKuBi = (TextView) findViewById(R.id.update_show_kubi);
        updateShowKuBi.setText(kuBi + "酷币");
        //展示客户昵称
        updateNickName = (TextView) findViewById(R.id.update_show_nickname);
        //修改头像
        upatePhoto = ((TextView) findViewById(R.id.update_modify_photo));
        upatePhoto.setOnClickListener(this);
        //修改昵称
        modifyNickName = ((TextView) findViewById(R.id.update_modify_nickname));
        saveNickName = ((TextView) findViewById(R.id.update_save_nickname));
        loginRl = (RelativeLayout) findViewById(R.id.p_game_login);
        modifyNickName.setOnClickListener(this);
        saveNickName.setOnClickListener(this);
        loginRl.setOnClickListener(this);

        tempNickName = PreferencesUtils.getString(this, "nickname", "");
        updateShowNickName.setText(tempNickName);
        updateNickName.setText(PreferencesUtils.getString(this, "nickname", ""));
        photoUrl = getIntent().getStringExtra("photoUrl");
        // Without a photoUrl extra the avatar keeps whatever the layout shows.
        if (photoUrl != null) {
            SetNetIcon.setNetIcon(this, photoUrl, updatePhoto);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back_ib:
                finish();
                break;
            case R.id.head_search_ib:
                Intent Intent_s = new Intent();
                Intent_s.setClass(this, SearchActivity.class);
                startActivity(Intent_s);
                break;

            case R.id.head_download_ib:
                Intent Intent_d = new Intent();
                Intent_d.setClass(this, DownloadManagerActivity.class);
                startActivity(Intent_d);
                break;

            case R.id.update_modify_nickname:
                updateShowNickName.setFocusable(true);
                updateShowNickName.setFocusableInTouchMode(true);
                updateShowNickName.requestFocus();
                break;
            case R.id.update_save_nickname:
                String mNickName = updateShowNickName.getText().toString();
                // Unchanged text returns before the break and sends nothing.
                if (tempNickName.equals(mNickName)) {
                    return;
                }
                // Empty text is never sent; type 1 tells the callback to apply the nickname
                // locally.
                if (mNickName.length() > 0) {
                    //save
                    settingUpdate(1, AppUtil.getInstance().getSession(), mNickName, "", "");
                }
                break;
            case R.id.update_modify_photo:
                // The dialog's camera, gallery and cancel buttons call back into the methods
                // below.
                mPD.show();
                break;
            case R.id.p_game_login:
                Intent in_login = new Intent();
                in_login.setClass(this, LoginActivity.class);
                // Started with request LOGIN, whose non-cancelled result closes this screen.
                startActivityForResult(in_login, LOGIN);
                break;

            default:
                break;
        }
    }

    /**
     * When CAMERA permission is not granted, asks for it with code 110; after a grant, doNext
     * calls this again, and this time it takes the openCamera branch.
     */
    @Override
    public void camera() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 110);
        } else {
            openCamera();
        }
    }

    private void openCamera() {
        // 调用照相机拍照
        tempFile = new File(Environment.getExternalStorageDirectory(),
                PHOTO_FILE_NAME);
        Intent intent = new Intent();
        // From Android N, file Uris in Intents are rejected, so a FileProvider content Uri with
        // read permission is passed; older versions pass the file Uri directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uri = FileProvider.getUriForFile(this,
                    "com.le4.market.fileprovider", tempFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(tempFile));
        }
        try {
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(intent, PHOTOHRAPH);
        } catch (ActivityNotFoundException e) {
            OneTimeToast.getSingleton().show("摄像头尚未准备好");
        }
    }

    /**
     * Lets the user pick any image type from external media; the chosen Uri comes back in data
     * under request PHOTOZOOM.
     */
    @Override
    public void gallery() {
        // 从相册选取图片
        Intent intent = new Intent(Intent.ACTION_PICK,
                null);
        intent.setDataAndType(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                IMAGE_UNSPECIFIED);
        startActivityForResult(intent, PHOTOZOOM);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        doNext(requestCode, grantResults);
    }

    private void doNext(int requestCode, int[] grantResults) {
        // Retries only for a grant under request 110; a denial, or an empty result array, does
        // nothing further.
        if (requestCode == 110 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            camera();
        }
    }

    @Override
    public void cancel() {
        mPD.cancel();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled camera, gallery, crop or login result returns here before any other branch.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        // The camera writes to tempFile through EXTRA_OUTPUT, so this branch reads the file
        // instead of data and runs before the null-data check.
        if (requestCode == PHOTOHRAPH) {
            // Any nonzero degree from PictureUtil rotates the downscaled bitmap by that amount;
            // zero uses the bitmap as loaded.
            int degree = PictureUtil.getBitmapDegree(tempFile.toString());
            if (degree != 0) {
                rotatingBitMap = PictureUtil.rotateBitmapByDegree(PictureUtil.getSmallBitmap(tempFile.toString()), degree);
            } else {
                rotatingBitMap = PictureUtil.getSmallBitmap(tempFile.toString());
            }
            Intent in_photo = new Intent();
            // Posted sticky before the crop screen starts, so ModifyPhotoActivity receives it when
            // it registers.
            EventBus.getDefault().postSticky(new BitMapEvent(rotatingBitMap));
            in_photo.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            in_photo.setClass(this, ModifyPhotoActivity.class);
            startActivityForResult(in_photo, 11);
        }
        // The branches below read data, so a null Intent ends handling here.
        if (data == null) {
            return;
        }
        if (requestCode == PHOTOZOOM) {
// 读取相册图片
            Uri uri = data.getData();// 得到图片的uri
            // The content Uri is turned into a file path for PictureUtil; if no path can be
            // resolved, handling ends without a message.
            String mFile = AbsolutePathUtil.getAbsolutePath(this, uri);
            if (mFile == null) {
                return;
            }
            int degree = PictureUtil.getBitmapDegree(mFile);
            if (degree != 0) {
                rotatingBitMap = PictureUtil.rotateBitmapByDegree(PictureUtil.getSmallBitmap(mFile.toString()), degree);
            } else {
                rotatingBitMap = PictureUtil.getSmallBitmap(mFile.toString());
            }
            Intent in_photo = new Intent();
            EventBus.getDefault().postSticky(new BitMapEvent(rotatingBitMap));
            in_photo.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            in_photo.setClass(this, ModifyPhotoActivity.class);
            startActivityForResult(in_photo, 11);

        }
        // Code 11 is ModifyPhotoActivity's success result and is checked whatever the requestCode;
        // the capture file is no longer needed once it arrives.
        if (resultCode == 11) {
            if (tempFile != null)
                tempFile.delete();
            byte[] b = data.getByteArrayExtra("bitmap");
            // Decodes the returned JPEG bytes; if decoding yields null, the old avatar stays in
            // place.
            postBimap = BitmapFactory.decodeByteArray(b, 0, b.length);
            if (postBimap != null) {
                updatePhoto.setImageBitmap(postBimap);
            }
        }
        if (requestCode == PHONE) {
            Logger.d("getPhone");
            updateShowPhone.setText(data.getStringExtra("phone"));
        }
        // Closes the chooser dialog after any non-cancelled result that reaches this point.
        if (mPD != null) {
            mPD.cancel();
        }
        // Returning from login with a non-cancelled result and data closes this screen.
        if (requestCode == LOGIN) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private Bitmap postBimap;

    /**
     * Sends nickname, QQ and weChat along with the session. The callback switches on type, and
     * only type 1 has local effects, so any other type just hides the dialog; nickName is final so
     * the anonymous callback can use it.
     */
    private void settingUpdate(final int type, String session, final String nickName, String QQ, String weChat) {
        openDialog();
        Call<LoginBean> call = RetrofitUtils.getInstance().getPersonalCenterData(session, nickName, QQ, weChat);
        call.enqueue(new Callback<LoginBean>() {
            @Override
            public void onResponse(Call<LoginBean> call, Response<LoginBean> response) {
                LoginBean mLoginBean = response.body();
                // A null body or a status other than 1 leaves preferences and views unchanged and
                // shows no message, but the dialog is still hidden.
                if (mLoginBean != null && mLoginBean.getStatus() == 1) {
                    switch (type) {
                        case 1:
                            PreferencesUtils.putString(ModifyUserDataActivity.this, "nickname", nickName);
                            updateNickName.setText(nickName);
                            tempNickName = nickName;
                            // Locks the field again, ending the edit that the modify control
                            // started.
                            updateShowNickName.setFocusable(false);
                            break;
                    }
                }
                hidePDialog();
            }

            @Override
            public void onFailure(Call<LoginBean> call, Throwable t) {
                Toast.makeText(ModifyUserDataActivity.this, "修改失败，请重试。", Toast.LENGTH_SHORT).show();
                hidePDialog();
            }
        });
    }

    /**
     * Each call creates a new dialog in pDialog; touches outside it do not dismiss it.
     */
    private void openDialog() {
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("\u8bf7\u6414\u7b49...");
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.show();
    }

    /**
     * Setting the field to null lets the callbacks and onDestroy both call this without dismissing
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
        // Dismisses any dialog still showing for a pending request, so it is not left attached to
        // a destroyed window.
        hidePDialog();
        super.onDestroy();
    }
}
