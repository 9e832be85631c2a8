/*
 * Runs an animated memory-clean gauge and then kills background processes. A Timer thread asks a
 * main-thread Handler for one step at a time, and each step moves a ClipDrawable level from 5000
 * down to 0 and then up to 8800. The isOver flag keeps a new step from being queued until the
 * current one finishes. At 8800 the Handler stops the timer, kills processes and shows a popup
 * with the count and free memory. It then closes the activity three seconds later. The popup's
 * button sends a clean broadcast and opens CleanActivity.
 */
package com.le4.market;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.le4.application.KBaseActivity;
import com.le4.util.StorageUtil;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CleanDialog extends KBaseActivity implements View.OnClickListener{
	private Context mContext;
	private Handler hand;
	private Timer timer;
	 private TimerTask task;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setContentLayout() {
		setContentView(R.layout.clean_dialog_layout);
		image_waterlevel = (ImageView) findViewById(R.id.image_waterlevel);

	}
	@Override
	public void findViewById() {
		// Built on the calling thread, so Timer ticks become view updates on that thread.
		hand = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case CLEANTASK:
					// Cleared during the step so the timer posts nothing more until it is set
					// again at the end.
					isOver = false;
					if(isDown){
						// Falling phase in steps of 15, clamped at 0. From 5000, 333 steps reach 5
						// and the next one clamps to 0, which flips the direction.
						actualLevel = (((actualLevel - CLEANNUMBER) >= 0)? actualLevel - CLEANNUMBER : 0);
						if(actualLevel == 0){
							isDown = false;
						}
					}else{

						// Rising phase, clamped at 8800. From 0, 586 steps reach 8790 and the next
						// one clamps to 8800.
						actualLevel = (((actualLevel + CLEANNUMBER ) <= (8800))? actualLevel + CLEANNUMBER : 8800);
						if(actualLevel == (8800)){
							isDown = true;
							// Both fields are nulled so onDestroy does not cancel them again.
							task.cancel();
							task = null;
							timer.cancel();
							timer = null;
							//弹出提示框
							int y = imageSrc.getBottom();
				    		int x= getWindowManager().getDefaultDisplay().getWidth() / 8;
				    		// Each process kill posts MSG_UPDATE_TOAST_TEXT. Those messages run
				    		// only after this handleMessage returns, and by then showPopupWindow
				    		// has assigned clean_txt and clean_size.
				    		killBackgroundProcess();
				    		showPopupWindow(x, y);
				    		// This local timer is separate from the fields. It calls finish() from
				    		// its own thread after 3000 ms.
				    		TimerTask task = new TimerTask() {
							    @Override
							    public void run() {
							    	CleanDialog.this.finish();
							    }
							};
							Timer timer = new Timer();
							timer.schedule(task, 3000);
						}
					} 
					// Picks the band: 6000 and above is full, 4001 to 5999 is mid, and 4000 or
					// less is low.
					if(actualLevel >= (6000)){
						imageSrc.setImageResource(R.drawable.task_killer_full_clip);
						waterLevel.setImageResource(R.drawable.min_middle);
					}else if(actualLevel < (6000) && actualLevel > (4000)){
						imageSrc.setImageResource(R.drawable.task_killer_mid_clip);
						waterLevel.setImageResource(R.drawable.min_middle);
					}else{
						imageSrc.setImageResource(R.drawable.task_killer_low_clip);
						waterLevel.setImageResource(R.drawable.min_middle);
					}
					// The drawable is read again after setImageResource because the new image has
					// its own level.
					ClipDrawable clip = (ClipDrawable) imageSrc.getDrawable();
					clip.setLevel(actualLevel);
					waterLevelChange();
					// The shown score is the level divided by 100 and truncated, so 4985 shows 49.
					mCleanPoint.setText(Integer.toString(actualLevel / 100));
					isOver = true;
					break;
				case MSG_UPDATE_TOAST_TEXT:
									   clean_txt.setText("清理进程："+processCount);
									   clean_size.setText("可用内存："+ StorageUtil.FormetFileSize(getAvailMemory()));
									    break;
				default:
					break;
				}
			}
		};
		initData();
		initView();
		// initData has just set the level to 5000, so the animation timer always starts here.
		if(actualLevel == 5000){
		    this.timer = new Timer();
		    task = new TimerTask() {
			    @Override
			    public void run() {
				   if(isOver){
					    isOver = false;
					    Message msg = new Message();
					    msg.what = CLEANTASK;
					    hand.sendMessage(msg);
				   }
			    }
		    };
		    // Fires every 1 ms but posts a step only while isOver is true.
		    timer.schedule(task, 0, 1);
		}
	}
	@Override
	public void getDataFromServer() {}

	@Override
	public void onDestroy() {
		// Stops the timer if the activity closes before reaching 8800. Pending steps are removed
		// so no step runs after destroy.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		hand.removeMessages(CLEANTASK);
		super.onDestroy();
	}
	ImageView imageSrc;

	private TextView clean_txt,clean_size;

	private TextView clean_btn;

	ImageView waterLevel;
	private TextView mCleanPoint;
	int actualLevel;
	ImageView image_waterlevel;
	float radius;
	volatile boolean isOver;
	final int CLEANTASK = 1;
	final int CLEANNUMBER = 15;
	final int TOTALLEVEL = 10000;
	boolean isDown = true;
	final Object lock1 = new Object();
	final Object lock2 = new Object();
	void initData(){
		mCleanPoint = (TextView) findViewById(R.id.point_txt);
		actualLevel = 5000;
		isOver = true;

	}
	private static final int MSG_UPDATE_TOAST_TEXT = 2;
	void initView(){
		imageSrc = (ImageView) findViewById(R.id.image_back);
		waterLevel = (ImageView) findViewById(R.id.image_waterlevel);
		imageSrc.setOnClickListener(this);
		ClipDrawable clip = (ClipDrawable) imageSrc.getDrawable();
		// The integer halving happens before the float conversion, so a height of 301 gives 150.
		radius = clip.getIntrinsicHeight() / 2;
		clip.setLevel(actualLevel);
		waterLevelChange();
		
	}
	void waterLevelChange(){
		// Maps the level to a vertical offset: 5000 gives 0, 0 gives +radius, and 8800 gives -0.76
		// × radius.
		float transY = (5000 - actualLevel) / (float)(5000) * radius;
		float scaleX;
		if(actualLevel != 5000){
			// Scales the surface to the chord of a circle at that height. At 8800 this is √(1 −
			// 0.5776) ≈ 0.65, and at 0 it is 0.
			scaleX = (float) (Math.sqrt(radius * radius - transY * transY) / radius);
		}else{
			scaleX = 1;
		}
		waterLevel.setTranslationY(transY);
		waterLevel.setScaleX(scaleX);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.clean_btn:
				// The broadcast goes out before CleanActivity is started, with open_status set to
				// "2".
				Intent cleanIntent = new Intent("android.intent.action.clean");
			    cleanIntent.putExtra("open_status", "2");
			    sendBroadcast(cleanIntent);
			    ComponentName componetName=new ComponentName("com.le4.market","com.le4.market.CleanActivity");
			    // Any exception from startActivity is swallowed, so the click then only sends the
			    // broadcast.
			    try{
				    Intent intent = new Intent();
				    Bundle bundle = new Bundle();
				    intent.putExtras(bundle);
				    intent.putExtra("shendu", "shendu");
				    intent.setComponent(componetName);
				    this.startActivity(intent);
				    }catch(Exception e)
				    {
				    }
				break;

			default:
				break;
		}
	}
	private PopupWindow mPopupWindow;
	private RelativeLayout layout;
    /**
     * 弹出菜单
     */
    public void showPopupWindow(int x,int y) {
   	 layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.cleandialog_popupwondow, null);
	 mPopupWindow = new PopupWindow(this);
	 // With a background set, outside touches can dismiss the popup.
	 mPopupWindow.setBackgroundDrawable(new BitmapDrawable()); 
	 mPopupWindow.setWidth(LayoutParams.WRAP_CONTENT);
	 mPopupWindow.setHeight(LayoutParams.WRAP_CONTENT);
	 mPopupWindow.setOutsideTouchable(true);
	 mPopupWindow.setFocusable(true);
	 mPopupWindow.setContentView(layout);
	 // Anchored left by one eighth of the screen width and 10 px below the gauge image.
	 mPopupWindow.showAtLocation((View) findViewById(R.id.view_bg), Gravity.LEFT|Gravity.TOP, -x,y +10);
	 clean_btn = (TextView) layout.findViewById(R.id.clean_btn);
	 clean_txt = (TextView) layout.findViewById(R.id.clean_txt);
	 clean_size = (TextView) layout.findViewById(R.id.clean_size);
	 // A tap reaches onClick's clean_btn case.
	 clean_btn.setOnClickListener(this);
	}
    private int processCount = 0;
    private void killBackgroundProcess() {
    	// The count is reset so each run reports only its own kills.
    	processCount = 0;
        ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        for (RunningAppProcessInfo info : processes) {
             if (info != null && info.processName != null && info.processName.length() > 0) {
                   // 白名单
                   String pkgName = info.processName;
                   // Named system processes, and any name starting with com.lefter, are left
                   // running.
                   if ("system".equals(pkgName) || "android.process.media".equals(pkgName) || "android.process.acore".equals(pkgName)
                      		|| "com.android.phone".equals(pkgName) || pkgName.startsWith("com.lefter")
                                ) {
                            continue;
                      }
                   // The process name is passed as the package name.
                   am.killBackgroundProcesses(pkgName);
                   processCount ++;
                    hand.sendEmptyMessage(MSG_UPDATE_TOAST_TEXT);
          	
                  }
          }
    }
    
    public long getAvailMemory() {// 获取android当前可用内存大小  
    	 
        ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
 
        // availMem is in bytes, and StorageUtil formats it for the popup.
        return mi.availMem;
    }
}
