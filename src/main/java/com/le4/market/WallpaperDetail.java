/*
 * Shows one wallpaper from the img_url extra and lets the user zoom it, save it under a fixed
 * external-storage folder, or set it as the device wallpaper. Downloads run on a new thread in
 * GetWallpaperDownload, which streams the URL into imgName plus ".jpg" in that folder and posts
 * the result to mHandler. mHandler, created on the thread that builds the activity, resets the
 * download button and shows toasts. When the set button started the download, it also decodes the
 * saved file and applies it. isInDownloadDir checks each image path before it is read or written.
 */
package com.le4.market;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.le4.application.KBaseActivity;
import com.le4.photoview.PhotoViewAttacher;
import com.le4.util.InitImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class WallpaperDetail extends KBaseActivity implements View.OnClickListener {

	/**
	 * Message codes for mHandler. Codes 0 and 2 are posted on the UI thread before a download
	 * starts; codes 1 and 3 are posted by the download thread when it ends. Which one is used
	 * depends on whether the download button or the set button began it.
	 */
	private final int WALLPAPER_DOWNLOADING = 0;
	private final int WALLPAPER_DOWNLOADED = 1;
	private final int WALLPAPER_SETTING = 2;
	private final int WALLPAPER_SETTED = 3;
	private String WALLPAPEER_DOWNLOAD_PATH = Environment.getExternalStorageDirectory().getPath() + "/le4market/wallpaper/";	// 下载图片路径
	private NetworkImageView wlpDeatilImg;	// 全屏展示图片
	private ImageButton wlpDetailBack;	// 返回按钮
	private TextView wlpDetailName;		// 图片名称
	private NetworkImageView wlpDetailBigImg;	// 图片展示
	private ImageButton wlpDetailDownload;	// 图片下载按钮
	private TextView wlpDetailSetting;	// 图片设置按钮
	private ImageButton wlpDetailCat;	// 缩放按钮
	
	private String imgUrl;	// 图片地址
	private String imgName;	// 图片名称
	
	private PhotoViewAttacher mAttacher;	// 图片缩放
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setContentLayout() {
		setContentView(R.layout.wallpaper_detail_layout);
		findViewById();
		getData();
	}

	@Override
	public void findViewById() {
		wlpDeatilImg = (NetworkImageView) findViewById(R.id.wlp_detail_img);
		wlpDetailBack = (ImageButton) findViewById(R.id.wlp_detail_back);
		wlpDetailName = (TextView) findViewById(R.id.wlp_detail_name);
		wlpDetailBigImg = (NetworkImageView) findViewById(R.id.wlp_detail_bigimg);
		wlpDetailDownload = (ImageButton) findViewById(R.id.wlp_detail_download);
		wlpDetailSetting = (TextView) findViewById(R.id.wlp_detail_setting);
		wlpDetailCat = (ImageButton) findViewById(R.id.wlp_detail_cat);
	}
	
	public void getData(){
		Intent in = getIntent();
		imgUrl = in.getStringExtra("img_url");
		imgName = in.getStringExtra("img_name");
		
		ImageLoader imageLoader = InitImageLoader.getInstance();
		
		wlpDetailBigImg.setImageUrl(imgUrl, imageLoader);
		wlpDetailName.setText("壁纸浏览");
		
		wlpDetailBack.setOnClickListener(this);
		wlpDetailDownload.setOnClickListener(this);
		wlpDetailSetting.setOnClickListener(this);
		wlpDetailCat.setOnClickListener(this);
		wlpDeatilImg.setOnClickListener(this);
	}

	@Override
	public void getDataFromServer() {

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Both the image and the zoom button load the full image into the cropping view, attach
		// PhotoViewAttacher for pinch zoom, and hide the preview view.
		case R.id.wlp_detail_img:
		case R.id.wlp_detail_cat:
			ImageLoader imageLoader = InitImageLoader.getInstance();
			wlpDeatilImg.setImageUrl(imgUrl, imageLoader);
			wlpDeatilImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
			mAttacher = new PhotoViewAttacher(wlpDeatilImg);
			mAttacher.setScaleType(ImageView.ScaleType.CENTER_CROP);
			wlpDetailBigImg.setVisibility(View.GONE);
			break;
			
		case R.id.wlp_detail_back:
			finish();
			break;
			
		// 图片下载
		case R.id.wlp_detail_download:
			// An already saved file is not downloaded again. isExists returns false both when the
			// file is missing and when the path falls outside the folder.
			if(isExists(WALLPAPEER_DOWNLOAD_PATH+imgName+".jpg"))
			{
				Toast.makeText(WallpaperDetail.this, "图片已存在", Toast.LENGTH_SHORT).show();
			}else
			{
				// The busy message is queued before the thread starts, so the button spins and
				// stops taking clicks while it runs. downType 0 routes the result to
				// WALLPAPER_DOWNLOADED.
				Message msg = mHandler.obtainMessage();
				msg.what = WALLPAPER_DOWNLOADING;
				msg.sendToTarget();
				new Thread(new Runnable(){
					public void run(){
						GetWallpaperDownload(imgName, imgUrl, 0);
					}
				}).start();
			}
			
			break;
			
		case R.id.wlp_detail_setting:
			// With a saved copy, the wallpaper is decoded and set at once on the UI thread.
			// Otherwise it is downloaded first with downType 1, and the WALLPAPER_SETTED handler
			// applies it.
			if(isExists(WALLPAPEER_DOWNLOAD_PATH+imgName+".jpg"))
			{	
				Bitmap wallpaper = BitmapFactory.decodeFile(WALLPAPEER_DOWNLOAD_PATH+imgName+".jpg");
				putWallpaper(wallpaper);
				Toast.makeText(WallpaperDetail.this, "壁纸设置成功", Toast.LENGTH_SHORT).show();
			}else
			{
				Message msg = mHandler.obtainMessage();
				msg.what = WALLPAPER_SETTING;
				msg.sendToTarget();
				new Thread(new Runnable(){
					public void run(){
						GetWallpaperDownload(imgName, imgUrl, 1);
					}
				}).start();
			}
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * WallpaperManager.setBitmap can throw IOException; the error text is shown in a long toast
	 * rather than propagated.
	 */
	private void putWallpaper(Bitmap bitmap){
		WallpaperManager wallpaperManager;
		try {
			wallpaperManager = WallpaperManager.getInstance(this);
			wallpaperManager.setBitmap(bitmap);
		} catch (IOException e) {
			String msg = "设置桌面背景发生异常:"+e.getLocalizedMessage();
			Toast.makeText(this, msg,Toast.LENGTH_LONG).show();
		}
	}
	
	// 下载图片
	private File GetWallpaperDownload(String fileName, String fileurl, int downType){
		// Runs off the UI thread and touches no views. It reports only through mHandler, with arg1
		// set to 1 on success or 0 on failure.
		File file = null;
		OutputStream output = null;
		boolean success = false;
		try {
			URL url = new URL(fileurl);
			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
			InputStream input = urlConn.getInputStream();
			
			creatSDDir(WALLPAPEER_DOWNLOAD_PATH);
			// The target is rejected before any file is created if its canonical path leaves the
			// folder. For example, an imgName of "../x" resolves to x.jpg in the parent folder and
			// throws, so nothing is written.
			if (!isInDownloadDir(WALLPAPEER_DOWNLOAD_PATH+fileName+".jpg"))
			{
				throw new IOException("Invalid wallpaper file name: " + fileName);
			}
			file = creatSDFile(WALLPAPEER_DOWNLOAD_PATH+fileName+".jpg");
			
			output = new FileOutputStream(file);
			byte buffer[] = new byte[4*1024];
			// Copies in 4 KB chunks until read returns -1 at end of stream; a zero-length read
			// also ends the loop.
			while(true)
			{
				int temp = input.read(buffer);
				if(temp <= 0)
				{
					break;
				}
				output.write(buffer, 0, temp);
			}
			output.flush();
			success = true;
			
		} catch (Exception e) {
			e.toString();
			e.printStackTrace();
		} finally {
			try{
				output.close();
			}catch(Exception e){
				e.printStackTrace();
			}
			// A partly written file is deleted on failure, so a later isExists check cannot
			// mistake it for a finished download.
			if(!success && file != null)
			{
				file.delete();
			}
		}
		
		Message msg = mHandler.obtainMessage();
		msg.arg1 = success ? 1 : 0;
		if(downType == 0)
		{
			msg.what = WALLPAPER_DOWNLOADED;
		}else
		{
			msg.what = WALLPAPER_SETTED;
		}
		msg.sendToTarget();
		
		return file;
	}
	
	// 创建文件夹
	private File creatSDDir(String dirName){
		File dir = new File(dirName);
		dir.mkdirs();
		return dir;
	}
	
	// 创建文件
	private File creatSDFile(String fileName) throws IOException{
		File file = new File(fileName);
		file.createNewFile();
		return file;
	}
	
	// 判断文件是否存在
	private boolean isExists(String filePath){
		File mFile = new File(filePath);
		// The folder check runs first, so a path outside the folder counts as missing even if a
		// file is there.
		return isInDownloadDir(filePath) && mFile.exists();
	}
	
	// 判断文件是否位于下载目录内
	private boolean isInDownloadDir(String filePath){
		try {
			// Both sides are canonicalised, which resolves ".." and symbolic links. The trailing
			// separator keeps a sibling such as wallpaper2 from matching the prefix wallpaper.
			String base = new File(WALLPAPEER_DOWNLOAD_PATH).getCanonicalPath() + File.separator;
			return new File(filePath).getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
			// 设置下载进度显示图标
			case WALLPAPER_DOWNLOADING:
				wlpDetailDownload.setClickable(false);
				wlpDetailDownload.setImageResource(R.drawable.pp_tv_d_progress);
				Animation operatingAnim = 
						AnimationUtils.loadAnimation(WallpaperDetail.this, R.anim.button_around);
				LinearInterpolator lin = new LinearInterpolator();
				operatingAnim.setInterpolator(lin);
				if (operatingAnim != null) {
					wlpDetailDownload.startAnimation(operatingAnim);
				}
				break;
				
			// 设置下载完成图标
			case WALLPAPER_DOWNLOADED:
				wlpDetailDownload.clearAnimation();
				Toast.makeText(WallpaperDetail.this, msg.arg1 == 1 ? "下载完成" : "下载失败", Toast.LENGTH_SHORT).show();
				wlpDetailDownload.setClickable(true);
				wlpDetailDownload.setImageResource(R.drawable.pp_icon_wallpaper_download_normal);
				break;
				
			case WALLPAPER_SETTING:
				wlpDetailDownload.clearAnimation();
				wlpDetailDownload.setImageResource(R.drawable.pp_icon_wallpaper_download_normal);
				Toast.makeText(WallpaperDetail.this, "下载中...", Toast.LENGTH_SHORT).show();
				break;
				
			case WALLPAPER_SETTED:
				// Reported after a download begun by the set button; the toast reflects the
				// download result from arg1 before any wallpaper is applied.
				Toast.makeText(WallpaperDetail.this, msg.arg1 == 1 ? "下载完成" : "下载失败", Toast.LENGTH_SHORT).show();
				wlpDetailDownload.clearAnimation();
				wlpDetailDownload.setImageResource(R.drawable.pp_icon_wallpaper_download_normal);
				// The path is checked again before decoding. Outside the folder, or without a
				// readable file, nothing is set.
				Bitmap wallpaper = isInDownloadDir(WALLPAPEER_DOWNLOAD_PATH+imgName+".jpg")
						? BitmapFactory.decodeFile(WALLPAPEER_DOWNLOAD_PATH+imgName+".jpg") : null;
				if(wallpaper != null)
				{
					putWallpaper(wallpaper);
					Toast.makeText(WallpaperDetail.this, "壁纸设置成功", Toast.LENGTH_SHORT).show();
				}else
				{
					Toast.makeText(WallpaperDetail.this, "壁纸设置失败", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};
}
