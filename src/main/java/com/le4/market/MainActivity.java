/*
 * Runs the market's home screen: a bottom radio group switches a five-tab FragmentTabHost, and a
 * sliding side pane shows storage usage and shortcuts. On create it loads the locally recorded
 * apps whose isUserApp column is 0 from the FinalDb "installed_app". It posts their package names
 * and version codes to the server, merges the reply into the static updateAppInfos through
 * combingAppData, stores the count under "can_upgrade_count" and may post a notification. About
 * five seconds after start it can requeue unfinished downloads. Pressing back twice within two
 * seconds finishes the activity and closes the download database.
 */
package com.le4.market;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.widget.SlidingPaneLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.le4.bean.AppInfo;
import com.le4.customview.WebviewActivity;
import com.le4.bean.DownloadInfo;
import com.le4.database.DBAdapter;
import com.le4.download.DownloadManager;
import com.le4.download.DownloadUitls;
import com.le4.features.app.AppFragment;
import com.le4.features.find.FindFragment;
import com.le4.features.game.GameFragment;
import com.le4.features.manage.setting.SettingActivity;
import com.le4.fragment.ManageFragment;
import com.le4.fragment.RankingFragment;
import com.le4.handler.AppUpdateHandler;
import com.le4.util.BusinessUtils;
import com.le4.util.OneTimeToast;
import com.le4.util.RequestParamesUtil;
import com.le4.util.StorageUtil;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.update.UmengUpdateAgent;
import com.util.bean.ErrorBean;
import com.util.net.AsyncHttpClient;
import com.util.net.JsonHttpResponseHandler;
import com.util.net.RequestParams;
import com.le4.crash.NetworkUtils;

import java.util.ArrayList;

import net.tsz.afinal.FinalDb;

import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener,View.OnClickListener{

    private FragmentTabHost mTabHost;
    private SlidingPaneLayout mSlidingPaneLayout;
    private TextView phoneRomSize,sdRomSize,sliderAppVersion,tabCount;
    private RadioGroup mRadioGroup;
    private DBAdapter mAdapter;
    /**
     * Static adapter filled only in autoStartLastTask, from DBAdapter.getInstance with argument 0.
     */
    private static DBAdapter mDbAdapter;
    

    /**apk升级相关数据*/
    private static AppInfo updaAppInfo;//升级信息返回AppInfo
    public static ArrayList<AppInfo> updateAppInfos=new ArrayList<AppInfo>();//升级类AppInfo列表信息
    protected static ArrayList<AppInfo> locaCheckUpdateAppInfos=new ArrayList<AppInfo>();//本地需要查询升级apk的列表
    private AppUpdateHandler mAppUpgradeHandler;
    /**
     * Both buffers are filled by getDataUpdateFromServer as comma-separated lists in the same
     * order, so the nth version code belongs to the nth package name.
     */
    private StringBuffer packageName=new StringBuffer();//本地apk的包名
    private StringBuffer version=new StringBuffer();//按apk顺序排列

    private ProgressBar phoneProgressBar,sdProgressBar;
    /**
     * Fixed id, so each upgrade notification replaces the previous one instead of stacking.
     */
    public static final int mNotificationId = 100;
    private NotificationManager mNotificationManager=null;
    private Notification mNotification =null;
    /**
     * Unfinished download tasks read from the database by autoStartLastTask.
     */
    private static ArrayList<DownloadInfo> mDownloadInfos;
    FinalDb db ;
    OneTimeToast one;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // FLAG_TRANSLUCENT_STATUS exists only from API 19 (KitKat), so it is set only there; the
        // tint manager then colours the area under the status bar.
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.actionbar_black);
        one=new OneTimeToast(this);
        // initViews binds mTabHost, the progress bars and the badge view. setupFragmentTabHost,
        // readSize and refreshTabDownloadCount all use these, so it must run first.
        initViews();
        setupFragmentTabHost();
        readSize();
        // The database handle must exist before the query that fills locaCheckUpdateAppInfos
        // further down.
        db = FinalDb.create(this, "installed_app",true);
        BusinessUtils.getInstallApp(this);
        // Shows the count stored by the previous server check right away, or 0 if none was ever
        // stored.
        int notifyCount=BusinessUtils.getSharedPreference(this).getInt("can_upgrade_count", 0);
        BusinessUtils.refreshTabDownloadCount(this, notifyCount);
        // The 5000 ms timer ticks every 1000 ms, but the ticks do nothing. Only onFinish matters:
        // it calls autoStartLastTask about five seconds after creation.
        new CountDownTimer(5000, 1000) {
             @Override
            public void onTick(long millisUntilFinished) {

             }

             @Override
             public void onFinish() {
                 autoStartLastTask();
             }

        }.start();
        // This must come before getDataUpdateFromServer, which builds its request from this list;
        // combingAppData later removes matched entries from it.
        locaCheckUpdateAppInfos=(ArrayList<AppInfo>)db.findAllByWhere(AppInfo.class,"isUserApp = 0","appName asc");
        getDataUpdateFromServer();
        UmengUpdateAgent.setUpdateCheckConfig(false);    
        UmengUpdateAgent.update(this);
    }
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
    private void setupFragmentTabHost() {
        // setup must run before any addTab; each tab's fragment is placed into the
        // R.id.realcontent container.
        mTabHost.setup(this, getSupportFragmentManager(),R.id.realcontent);
        
        TabHost.TabSpec spec1 = mTabHost.newTabSpec(getResources().getString(R.string.nav_bootom_home))
        .setIndicator(getResources().getString(R.string.nav_bootom_home));

        TabHost.TabSpec spec2 = mTabHost.newTabSpec(getResources().getString(R.string.nav_bootom_software))
        .setIndicator(getResources().getString(R.string.nav_bootom_software));

        TabHost.TabSpec spec3 = mTabHost.newTabSpec(getResources().getString(R.string.nav_bootom_game))
        .setIndicator(getResources().getString(R.string.nav_bootom_game));

        TabHost.TabSpec spec4 = mTabHost.newTabSpec(getResources().getString(R.string.nav_bootom_rank))
        .setIndicator(getResources().getString(R.string.nav_bootom_rank));

        TabHost.TabSpec spec5 = mTabHost.newTabSpec(getResources().getString(R.string.nav_bootom_manager))
        .setIndicator(getResources().getString(R.string.nav_bootom_manager));
        
        // The order of these addTab calls fixes tab indices 0 to 4, which onCheckedChanged relies
        // on. Reordering them changes which fragment each radio button opens.
        mTabHost.addTab(spec1, FindFragment.class, null);
        
        mTabHost.addTab(spec2, AppFragment.class, null);
        
        mTabHost.addTab(spec3, GameFragment.class, null);
        
        mTabHost.addTab(spec4, RankingFragment.class, null);
        
        mTabHost.addTab(spec5, ManageFragment.class, null);
        
    }
    
    private void initViews() {
        mTabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);        
        mSlidingPaneLayout = (SlidingPaneLayout) findViewById(R.id.sliding_pane);
        // A fade colour of 0 is fully transparent, so the content is not dimmed while the pane is
        // open.
        mSlidingPaneLayout.setSliderFadeColor(0);
        mSlidingPaneLayout.setShadowResourceLeft(R.drawable.sliding_shadow);
        phoneRomSize=(TextView)findViewById(R.id.phone_allsize);
        sdRomSize=(TextView)findViewById(R.id.sd_allsize);
        sliderAppVersion=(TextView)findViewById(R.id.slider_app_version);
        sliderAppVersion.setText("当前版本："+BusinessUtils.getPackageInfo(this).versionName);
        mRadioGroup = (RadioGroup) findViewById(R.id.nav_bottom_content);
        mRadioGroup.setOnCheckedChangeListener(this);
        phoneProgressBar = (ProgressBar) findViewById(R.id.phone_progressBar);
        sdProgressBar= (ProgressBar) findViewById(R.id.sd_progressBar);
        // The label reads used/total, with used computed as total minus available, each formatted
        // by StorageUtil.
        phoneRomSize.setText(StorageUtil.FormetFileSize((StorageUtil.getTotalInternalMemorySize()-StorageUtil.getAvailableInternalMemorySize()))+"/"
                +StorageUtil.FormetFileSize(StorageUtil.getTotalInternalMemorySize()));
        sdRomSize.setText(StorageUtil.FormetFileSize((StorageUtil.getTotalExternalMemorySize()-StorageUtil.getAvailableExternalMemorySize()))+"/"
                +StorageUtil.FormetFileSize(StorageUtil.getTotalExternalMemorySize()));
        tabCount=(TextView)findViewById(R.id.update_num);
        tabCount.setVisibility(View.VISIBLE);
        // The badge view is handed to BusinessUtils so refreshTabDownloadCount can update it from
        // elsewhere.
        BusinessUtils.setTabCount(tabCount);
    }

    /**
     * The sliding button toggles the side pane. The manager button and slider_down both open
     * DownloadManagerActivity. slider_update only shows a toast.
     */
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.homepage_sliding_btn:
            if(mSlidingPaneLayout.isOpen())
                mSlidingPaneLayout.closePane();
            else
                mSlidingPaneLayout.openPane();
            break;
        case R.id.homepage_manager_btn:
            Intent in_m = new Intent();
            in_m.setClass(this,DownloadManagerActivity.class);
            startActivity(in_m);
            break;
        case R.id.homepage_search_btn:
            startActivity(new Intent(this, SearchActivity.class));
            break;
        case R.id.slider_clean:
            Intent _in = new Intent();
            _in.setClass(this, CleanActivity.class);
            startActivity(_in);
            break;
        case R.id.slider_down:
            Intent ind = new Intent();
            ind.setClass(this, DownloadManagerActivity.class);
            startActivity(ind);
            break;
        
        case R.id.slider_update:
            one.show("最新版本");
            break;
        case R.id.slider_setting:
            Intent in = new Intent();
            in.setClass(this, SettingActivity.class);
            startActivity(in);
            break;
            
        case R.id.slider_submite_app:
            Intent ins = new Intent();
            // WebviewActivity receives the feedback page address in the "app_id" extra, with
            // "title" as the page heading and an empty "appname".
            ins.putExtra("app_id", "http://feedback.example");
            ins.putExtra("title", "反馈");
            ins.putExtra("appname", "");
            ins.setClass(this, WebviewActivity.class);
            startActivity(ins);
            break;
        default:
            break;
        }
        
    }
    
    /**
     * Sizes are converted from bytes to whole megabytes by two divisions by 1024, so the bars
     * count in MB. For example, 17179869184 bytes total gives max 16384. With 4096 MB available,
     * progress is 16384 - 4096 = 12288, the used space.
     */
    public void readSize(){
        Long phone_allsize_long=(StorageUtil.getTotalInternalMemorySize()/1024)/1024;
        // Narrowing to int is harmless here, since a megabyte count stays far below
        // Integer.MAX_VALUE.
        int phone_allsize_int=new Long(phone_allsize_long).intValue();
        Long  phone_size_long=(StorageUtil.getAvailableInternalMemorySize()/1024)/1024;
        int phone_size_int=new Long(phone_size_long).intValue();
        phoneProgressBar.setMax(phone_allsize_int);
        phoneProgressBar.setProgress(phone_allsize_int-phone_size_int);
        if(StorageUtil.externalMemoryAvailable()){
            Long sd_allsize_long=(StorageUtil.getTotalExternalMemorySize()/1024)/1024;
            int sd_allsize_int=new Long(sd_allsize_long).intValue();
            Long  sd_size_long=(StorageUtil.getAvailableExternalMemorySize()/1024)/1024;
            int sd_size_int=new Long(sd_size_long).intValue();
            sdProgressBar.setMax(sd_allsize_int);
            sdProgressBar.setProgress(sd_allsize_int-sd_size_int);}
        else{
            // With no external storage, the bar shows 0 of 100, that is empty.
            sdProgressBar.setMax(100);
            sdProgressBar.setProgress(0);
        }
    }
    /**
     * Because it starts at 0, the first back press always shows the hint instead of exiting.
     */
    private long exitTime = 0;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every back press goes through ExitApp, and the method returns false for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            ExitApp();
            }
        return false;
    }
    public void ExitApp() {
        // A second press within 2000 ms exits. Example: first press at t stores t; a press at
        // t+1500 gives 1500, which is not more than 2000, so the else branch finishes. A press at
        // t+2500 shows the hint again and restarts the window.
        if ((System.currentTimeMillis() - exitTime) > 2000) {  
            one.show("再按一次退出乐市场");
            exitTime = System.currentTimeMillis();  
              } else {  
                  finish();  
                  // After finishing, the adapter instance obtained with argument 1 has its
                  // database closed, but only if it is still open.
                  mAdapter=DBAdapter.getInstance(this, 1);
                  if(mAdapter.mSqLiteDatabase.isOpen())
                      mAdapter.closeDataBase();
                  }    
       
          }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels any pending toast so the exit hint does not linger over another screen.
        one.cancle();
       }
    @Override
    protected void onResume() {
        super.onResume();
       }
    @Override
    protected void onDestroy() {
        super.onDestroy();      
        // Closes the same adapter's database whenever it is not null.
        mAdapter=DBAdapter.getInstance(this, 1);
        if(mAdapter.mSqLiteDatabase!=null)
        mAdapter.mSqLiteDatabase.close();
       }
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each radio id maps to the tab index given by the order of addTab in
        // setupFragmentTabHost.
        switch (checkedId) {
        case R.id.nav_bottom_home:
                mTabHost.setCurrentTab(0);            
            break;

        case R.id.nav_bottom_software:
                mTabHost.setCurrentTab(1);        
            break;
            
        case R.id.nav_bottom_game:
                mTabHost.setCurrentTab(2);
            break;
        case R.id.nav_bottom_rank:
                mTabHost.setCurrentTab(3);
            break;
        case R.id.nav_bottom_manager:
                mTabHost.setCurrentTab(4);
            break;
        default:
            break;
        }
    }
    
    /**
     * 开启了自动继续下载且处于WiFi网络时，恢复数据库中所有未完成的下载任务
     * 
     */
    private void autoStartLastTask(){
        // Nothing resumes unless "auto_download_old" was switched on (default false) and the
        // current network is WiFi.
        if(BusinessUtils.getSharedPreference(this).getBoolean("auto_download_old", false)&&NetworkUtils.getNetworkState(this) == NetworkUtils.TYPE_WIFI){
            mDbAdapter = DBAdapter.getInstance(MainActivity.this, 0);
            // The null argument fetches every stored task. Each one is wrapped in its own
            // DownloadManager and queued through DownloadUitls.addDownloadTask.
            mDownloadInfos = mDbAdapter.getAllDownloadTask(null);
            int taskSize = mDownloadInfos.size();
            if (taskSize > 0) {
    
                for (int i = 0; i < taskSize; i++) {
                    DownloadInfo downloadInfo = mDownloadInfos.get(i);
                    DownloadManager downloadManager = new DownloadManager(MainActivity.this,downloadInfo);
                    DownloadUitls.addDownloadTask(downloadManager);
                }
            }
        }
    }
    /**
     * Joins the local apps into two parallel strings. Apps a (version code 3) and b (version code
     * 7) give "a,b" and "3,7". An empty list gives two empty strings.
     */
    public void getDataUpdateFromServer(){
        int length=locaCheckUpdateAppInfos.size();
        for(int i=0;i<length;i++){
            AppInfo temAppInfo=locaCheckUpdateAppInfos.get(i);
            // Only the first entry is written without a leading comma, so the lists have no stray
            // separator.
            if(i==0){
                packageName.append(temAppInfo.packageName);
                version.append(temAppInfo.versionCode);
            }
            else{
                packageName.append(",").append(temAppInfo.packageName);
                version.append(",").append(temAppInfo.versionCode);
            }
        }
        
        
        // 向服务器查询本地应用的版本更新
        AsyncHttpClient client = new AsyncHttpClient();
        // The request carries the action "check_apk_up" plus both joined lists, and is posted to
        // the server URL resource.
        RequestParams requestParams = RequestParamesUtil.getRequestParams(this,R.string.manager_soft_updatecheck, "check_apk_up",packageName.toString(),version.toString());
        client.post(getString(R.string.icou_server_url), requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
             super.onStart();
            
            }
            @Override
            public void onFinish() {
                super.onFinish();
            }
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                // parseJSON yields either an AppInfo, whose mAppInfos holds the server's update
                // entries, or an ErrorBean. Any other result leaves the stored count untouched.
                mAppUpgradeHandler = new AppUpdateHandler();
                Object responseBean = mAppUpgradeHandler.parseJSON(response);
                if (responseBean instanceof AppInfo) {
                    updaAppInfo=(AppInfo)responseBean;
                    updateAppInfos=combingAppData();//将返回的apk版本信息整合到updateAppInfos中
                    BusinessUtils.setUpdaAppInfo(updaAppInfo);
                    // When updates exist and "notification_update" is on (a missing preference
                    // counts as on), the count is stored for the tab badge and a notification is
                    // posted.
                    if(updateAppInfos.size()>0&&BusinessUtils.getSharedPreference(MainActivity.this).getBoolean("notification_update", true)){
                        BusinessUtils.getSharedPreference(MainActivity.this).edit().putInt("can_upgrade_count", updateAppInfos.size()).commit();
                        showUpgradeNotification(updateAppInfos.size());
                    }else{
                        if(updateAppInfos.size()>0&&BusinessUtils.getSharedPreference(MainActivity.this).getBoolean("notification_update", false)){
                            BusinessUtils.getSharedPreference(MainActivity.this).edit().putInt("can_upgrade_count", 0).commit();
                        }else if(updateAppInfos.size()==0&&BusinessUtils.getSharedPreference(MainActivity.this).getBoolean("notification_update", true)){
                            BusinessUtils.getSharedPreference(MainActivity.this).edit().putInt("can_upgrade_count", 0).commit();
                        }
                    }
                } 
                else if (responseBean instanceof ErrorBean) {
                    // An error reply resets the stored count to 0, as a network failure does
                    // below.
                    BusinessUtils.getSharedPreference(MainActivity.this).edit().putInt("can_upgrade_count", 0).commit();
                }
            }
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                BusinessUtils.getSharedPreference(MainActivity.this).edit().putInt("can_upgrade_count", 0).commit();
            }
        });
    }

    /**apk升级数据整合
     * 
     */
    public static ArrayList<AppInfo> combingAppData(){
        updateAppInfos.clear();
        if(updaAppInfo!=null&&updaAppInfo.mAppInfos.size()>0){
            int length=updaAppInfo.mAppInfos.size();
            for(int i=0;i<length;i++){
                AppInfo upgradeAppInfo=updaAppInfo.mAppInfos.get(i);
                String packageName=upgradeAppInfo.packageName;
                for(int j=0;j<locaCheckUpdateAppInfos.size();j++){
                    AppInfo itemAppInfo=locaCheckUpdateAppInfos.get(j);
                    String localPackagerName=itemAppInfo.packageName;
                    if(packageName.equals(localPackagerName)){
                        itemAppInfo.appid=upgradeAppInfo.appid;
                        itemAppInfo.newVersionName=upgradeAppInfo.newVersionName;
                        itemAppInfo.downloadUrl=upgradeAppInfo.downloadUrl;
                        itemAppInfo.headPictureSrc=upgradeAppInfo.headPictureSrc;
                        itemAppInfo.newAppsize=upgradeAppInfo.newAppsize;
                        // Guards against adding the same entry twice.
                        if(!updateAppInfos.contains(itemAppInfo))
                        updateAppInfos.add(itemAppInfo);
                        // Removing at j and then breaking at once is safe: the loop never
                        // continues over the shifted indices. It also means each local app is
                        // matched at most once.
                        locaCheckUpdateAppInfos.remove(j);
                        break;
                     }
                  }
               }
            }
        return updateAppInfos;
    }
    /*
     * notification升级
     */
    private void showUpgradeNotification(int size) {

        mNotificationManager = (NotificationManager)getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // The bare Notification only holds the icon and ticker text for the Builder calls below.
        // Sizes of three or more, two, one and zero are all covered, so every path replaces it
        // with a built one.
        mNotification = new Notification();
        
        Intent completingIntent = new Intent();
        completingIntent.putExtra("notification_main_flag", 4);
        completingIntent.putExtra("goToUpdate", "0");
        completingIntent.setClass(this, AppUpdateActivity.class);
        completingIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 and flags 0. Tapping the notification opens AppUpdateActivity with
        // "notification_main_flag" 4 and "goToUpdate" "0".
        PendingIntent mPendingIntent = PendingIntent.getActivity(this, 0, completingIntent, 0);
        mNotification.icon = R.mipmap.ic_launcher;
        mNotification.tickerText ="你有"+size+"款软件可以升级";
        mNotification.contentIntent = mPendingIntent;
        // App names come from the first entries of the server's list, while the title count is the
        // merged size passed in. Server names A, B, C and D give "A、B、C等可以更新！".
        if(updaAppInfo.mAppInfos.size()>=3){
            String one=updaAppInfo.mAppInfos.get(0).appName;
            String two=updaAppInfo.mAppInfos.get(1).appName;
            String three=updaAppInfo.mAppInfos.get(2).appName;
            mNotification = new Notification.Builder(this).setSmallIcon(mNotification.icon).setTicker(mNotification.tickerText).setContentTitle("你有"+size+"款软件可以升级").setContentText(one+"、"+two+"、"+three+"等可以更新！").setContentIntent(mPendingIntent).build();
        }else if(updaAppInfo.mAppInfos.size()>=2&&updaAppInfo.mAppInfos.size()<3){
            String one=updaAppInfo.mAppInfos.get(0).appName;
            String two=updaAppInfo.mAppInfos.get(1).appName;
            mNotification = new Notification.Builder(this).setSmallIcon(mNotification.icon).setTicker(mNotification.tickerText).setContentTitle("你有"+size+"款软件可以升级").setContentText(one+"、"+two+"可以更新！").setContentIntent(mPendingIntent).build();
    
        }else if(updaAppInfo.mAppInfos.size()>=1&&updaAppInfo.mAppInfos.size()<2){
            String one=updaAppInfo.mAppInfos.get(0).appName;
            mNotification = new Notification.Builder(this).setSmallIcon(mNotification.icon).setTicker(mNotification.tickerText).setContentTitle("你有"+size+"款软件可以升级").setContentText(one+"可以更新！").setContentIntent(mPendingIntent).build();
    
        }
        else if(updaAppInfo.mAppInfos.size()<1){
   
            mNotification = new Notification.Builder(this).setSmallIcon(mNotification.icon).setTicker(mNotification.tickerText).setContentTitle("你有"+size+"款软件可以升级").setContentText("可以更新！").setContentIntent(mPendingIntent).build();
    
        }
        // The auto-cancel flag is added after build, so tapping the notification dismisses it.
        mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        // Cancelling and then notifying with the same id 100 replaces any earlier upgrade
        // notification.
        mNotificationManager.cancel(mNotificationId);
        mNotificationManager.notify(mNotificationId, mNotification);
        // After posting, sends a broadcast with action "android.intent.action.appupdate" and no
        // extras.
        Intent intent4 = new Intent("android.intent.action.appupdate");
        sendBroadcast(intent4);

    }
}
