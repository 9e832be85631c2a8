/*
 * Shows the management screen, where six tiles each open a separate activity, a badge shows a
 * stored count of upgradable apps, and a tappable circle runs a speed-up. Tapping the circle
 * starts a spin animation. A worker thread then waits two seconds and kills the background
 * processes of apps outside a skip list. It then posts back to the UI thread to animate a counter
 * from smallNum up to bigNum and restore the circle image. The fields smallNum, bigNum, firstSpeed
 * and isRotate carry this state across the click, the worker thread and later calls to init.
 */
package com.le4.fragment;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.le4.features.manage.CleanApkActivity;
import com.le4.market.AppUninstallActivity;
import com.le4.market.AppUpdateActivity;
import com.le4.market.CleanActivity;
import com.le4.market.R;
import com.le4.market.SpeedUpActivity;
import com.le4.market.mCleanBigFileActivity;
import com.le4.util.BusinessUtils;
import com.le4.util.CountView;

import java.util.List;

public class ManageFragment extends Fragment implements View.OnClickListener {
    private static String TAG = "ManageFragment";
    
    private View rootView;
    private LinearLayout manage_app_clean;
    private LinearLayout manage_app_uninstall;
    private LinearLayout manage_clean_apk;
    private LinearLayout manage_clean_bigfile;
    private RelativeLayout manage_app_update;
    private LinearLayout manage_phone_speedup;
    private CountView mCountView;
    private TextView manageAppUpdateNum;
    private ImageView rateImg;

    /**
     * Target value the counter climbs to on the next speed-up; init draws a new one, from 88 to
     * 96, each time it runs.
     */
    private int bigNum;
    /**
     * Value shown before a speed-up; after a speed-up it holds the last bigNum, so the next count
     * starts from there.
     */
    private int smallNum;
    /**
     * Set to true after the first completed speed-up; from then on init keeps smallNum instead of
     * drawing a new random one.
     */
    private boolean firstSpeed;

    private volatile Thread mThread;
    /**
     * Number of processes the last killBackgroundProcess call asked the system to kill; reset to
     * zero at the start of each call.
     */
    private int processCount = 0;
    /**
     * True from the start of the spin until startAnim clears it, either in its UI-thread callback
     * or on its early return, so taps during a run start nothing new.
     */
    private boolean isRotate;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // Reuses rootView when it is set; otherwise inflates the layout and wires it through init.
        if (rootView == null) {
            view = inflater.inflate(R.layout.manage_layout, null);
            init(view);
        } else {
            view = rootView;
        }
        return view;
    }
    
    /**
     * Finds the tiles and makes this fragment their click listener, then sets up the counter and
     * the update badge; the fragment must be attached, since this calls getActivity().
     */
    public void init(View view) {
        manage_app_update = (RelativeLayout) view.findViewById(R.id.manager_app_update);
        manage_app_uninstall = (LinearLayout) view.findViewById(R.id.manager_app_uninstall);
        manage_app_clean = (LinearLayout) view.findViewById(R.id.manager_clean_trash);
        manage_clean_apk = (LinearLayout) view.findViewById(R.id.manager_clean_apk);
        manage_clean_bigfile = (LinearLayout) view.findViewById(R.id.manager_clean_bigfile);
        manage_phone_speedup = (LinearLayout) view.findViewById(R.id.manager_phone_speedup);
        
        manage_app_update.setOnClickListener(this);
        manage_app_uninstall.setOnClickListener(this);
        manage_app_clean.setOnClickListener(this);
        manage_clean_apk.setOnClickListener(this);
        manage_clean_bigfile.setOnClickListener(this);
        manage_phone_speedup.setOnClickListener(this);
        
        manageAppUpdateNum = (TextView) view.findViewById(R.id.manager_app_update_num);
        
        rateImg = (ImageView)view.findViewById(R.id.infoOperating);
        rateImg.setOnClickListener(this);
        rateImg.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.clean_circle));
        
        mCountView = (CountView) view.findViewById(R.id.clean_big_num);
        // Math.random() * 8 + 88 lies in [88, 96), so rounding gives 88 through 96; for example, a
        // draw of 0.5 gives 92.
        bigNum = (int) Math.round(Math.random() * (96 - 88) + 88);
        if (!firstSpeed) {
            // Same pattern over 40 to 75; skipped once firstSpeed is set, so the counter keeps
            // showing the last value reached.
            smallNum = (int) Math.round(Math.random() * (75 - 40) + 40);
        }
        mCountView.setText(smallNum + "");
        // The count is read from shared preferences under can_upgrade_count and defaults to 0; the
        // badge shows only a positive count and is hidden otherwise.
        int can_upgrade_count = BusinessUtils.getSharedPreference(getActivity()).getInt("can_upgrade_count", 0);
        if (can_upgrade_count > 0 ) {
            manageAppUpdateNum.setText(can_upgrade_count+"");
        } else {
            manageAppUpdateNum.setVisibility(View.GONE);
        }
    }
    
    @Override
    public void onClick(View v) {
        // One Intent is filled by whichever tile branch matches and is started from the host
        // activity.
        Intent in = new Intent();
        switch(v.getId()) {
        case R.id.infoOperating:
            // Prevents a second spin and a second worker thread while a run is already in
            // progress.
            if(!isRotate) {
                rateImg.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.operating));
                Animation operatingAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.tip);
                LinearInterpolator lin = new LinearInterpolator();
                operatingAnim.setInterpolator(lin);
                if (operatingAnim != null && !operatingAnim.hasStarted()) {
                    rateImg.startAnimation(operatingAnim);
                    isRotate = true;
                }

                // The sleep keeps the spin visible for two seconds before the work starts; if the
                // sleep is interrupted, the stack trace is printed and the run proceeds at once.
                mThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(2 * 1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        startAnim();
                    }
                });
                mThread.start();
            }
            break;
        case R.id.manager_app_update:
            in.setClass(getActivity(),AppUpdateActivity.class);
            // The update screen is also given the extra goToUpdate with the value "1".
            in.putExtra("goToUpdate", "1");
            getActivity().startActivity(in);
            break;
        case R.id.manager_app_uninstall:
            in.setClass(getActivity(),AppUninstallActivity.class);
            getActivity().startActivity(in);
            break;
        case R.id.manager_clean_trash:
            in.setClass(getActivity(),CleanActivity.class);
            getActivity().startActivity(in);
            break;
        case R.id.manager_clean_apk:
            in.setClass(getActivity(),CleanApkActivity.class);
            getActivity().startActivity(in);
            break;
        case R.id.manager_clean_bigfile:
            in.setClass(getActivity(),mCleanBigFileActivity.class);
            getActivity().startActivity(in);
            break;
        case R.id.manager_phone_speedup:
            in.setClass(getActivity(),SpeedUpActivity.class);
            getActivity().startActivity(in);
            break;
        default:
            break;
        }
    }
    
    /**
     * Called from the worker thread. If the fragment has been detached during the two-second
     * wait, getActivity() returns null and the run ends without a scan.
     */
    private void startAnim(){
        // Read once into a final local, so the UI runnable below uses the same activity that was
        // just checked for null.
        final Activity activity = getActivity();
        if (activity == null) {
            isRotate = false;
            return;
        }
        // Runs on the worker thread, so the process scan does not block the UI.
        killBackgroundProcess();
        // View changes must happen on the UI thread, so the counter animation and the circle reset
        // are posted there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCountView.showNumberSmallToBigWithAnimation(smallNum, bigNum);
                // Stores the reached value so the next run or a rebuilt view starts counting from
                // it; for example, 60 to 92 now, then 92 to the next draw.
                smallNum = bigNum;
                firstSpeed = true;
                rateImg.clearAnimation();
                rateImg.setImageDrawable(activity.getResources().getDrawable(R.drawable.clean_circle));
                isRotate = false;
            }
        });
    }
    
    /**
     * Walks the running app processes and asks the system to kill the background processes of each
     * one not excluded below, counting each request in processCount.
     */
    private void killBackgroundProcess(){
        processCount = 0;
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        ActivityManager am = (ActivityManager)activity.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        for(ActivityManager.RunningAppProcessInfo info : processes) {
            // Entries with a null or empty process name are skipped.
            if( (info == null) || (info.processName == null) || (info.processName.length() <= 0) ) {
                continue;
            }
            String pkgName = info.processName;
            // Skips the listed core process names and any name that starts with one of the listed
            // prefixes.
            if("system".equals(pkgName)
                    || "android.process.media".equals(pkgName)
                    || "android.process.acore".equals(pkgName)
                    || "com.android.phone".equals(pkgName)
                    || pkgName.startsWith("com.lefter")
                    || pkgName.startsWith("com.android")
                    || pkgName.startsWith("com.google")
                    || pkgName.startsWith("com.cyanogenmod")
                    || pkgName.startsWith("org.cyanogenmod")) {
                continue;
            }
            // The process name is passed as a package name; killBackgroundProcesses affects only
            // background processes and needs the KILL_BACKGROUND_PROCESSES permission.
            am.killBackgroundProcesses(pkgName);
            processCount ++;
        }
    }
}
