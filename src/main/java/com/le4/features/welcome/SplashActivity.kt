/*
 * Shows the splash screen, keeps a downloaded splash image on external storage, and moves on to
 * MainActivity. initData needs initView to have set splash first. It shows the bundled image on
 * first launch or with no network, and otherwise the cached file; then getPic fetches new metadata
 * and replaces that file for later launches. initLogic asks for permissions and may register the
 * user. Granting permission starts a countdown that opens MainActivity, while tapping the cached
 * image can open MainActivity with a web page on top.
 */
package com.le4.features.welcome

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.view.View
import android.widget.TextView

import com.le4.base.BaseActivity
import com.le4.constant.AppConstant
import com.le4.crash.CrashHandler
import com.le4.crash.NetworkUtils
import com.le4.customview.FitImageView
import com.le4.customview.WebviewActivity
import com.le4.features.home.MainActivity
import com.le4.features.personalcenter.LoginBean
import com.le4.market.R
import com.le4.net.RetrofitRequestInterface
import com.le4.util.AppUtil
import com.le4.util.LocalAppUtil
import com.le4.util.OneTimeToast
import com.le4.util.PreferencesUtils
import com.le4.util.TimeUtils
import com.orhanobut.logger.Logger
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.PermissionNo
import com.yanzhenjie.permission.PermissionYes

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.lang.ref.WeakReference
import java.net.HttpURLConnection
import java.net.URL
import java.util.Timer
import java.util.TimerTask

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class SplashActivity : BaseActivity() {

    private var splash: FitImageView? = null
    var adClose: TextView? = null
    var isRunning = false
    private val POST_STATE_OK = 1
    var mBean: SplashBean? = null
    private var task: TimerTask? = null
    private val SPLASH_FOLDER_NAME = "/le4market/wallpaper/"
    /**
     * This is the public external directory that holds splash.jpg; writing to it needs the
     * WRITE_EXTERNAL_STORAGE permission requested in initLogic.
     */
    val folder = Environment.getExternalStoragePublicDirectory(SPLASH_FOLDER_NAME)
    val PICNAME = "splash"

    private val splashHandler = SplashHandler(this)
    /**
     * Countdown start value. The first tick turns it into 5, so the label shows 5 down to 1.
     */
    var recLen = 6
    var timer = Timer()
    override fun setContentView() {
        setContentView(R.layout.splash_activity)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The crash handler gets the application context rather than the activity, and is set up
        // before any other work on this screen.
        val  crashHandler = CrashHandler.getInstance()
        crashHandler.init(applicationContext)

    }

    override fun initView() {
        splash = findViewById(R.id.splash) as FitImageView
        adClose = findViewById(R.id.ad_close) as TextView
        adClose?.setOnClickListener(this)
    }

    override fun initListener() {

    }

    override fun initData() {
        // The first launch shows only the bundled image and never calls getPic. So the cached
        // image can first appear on the third launch: one launch to download it and one to show
        // it.
        val isFirst = PreferencesUtils.getBoolean(this, "isFirst", false)
        if (isFirst == false) {
            splash!!.setSize(BitmapFactory.decodeResource(resources, R.drawable.splash)!!.width, BitmapFactory.decodeResource(resources, R.drawable.splash)!!.height)
            splash!!.setImageResource(R.drawable.splash)
            PreferencesUtils.putBoolean(this, "isFirst", true)
        } else {
            // When getNetworkState returns TYPE_NO, the bundled image is shown and no fetch is
            // made.
            val state = NetworkUtils.getNetworkState(this)
            if (state == NetworkUtils.TYPE_NO) {
                splash!!.setSize(BitmapFactory.decodeResource(resources, R.drawable.splash)!!.width, BitmapFactory.decodeResource(resources, R.drawable.splash)!!.height)
                splash!!.setImageResource(R.drawable.splash)
            } else {

                // Each getNetPicBitMap call decodes the file from storage again. This image was
                // read before getPic runs, so a newly downloaded image shows only on a later
                // launch.
                if (getNetPicBitMap() != null) {
                    splash!!.setImageBitmap(getNetPicBitMap())
                    splash!!.setSize(getNetPicBitMap()?.width!!, getNetPicBitMap()?.height!!)
                    // The tap listener is attached only when the cached image is shown, so
                    // onClick's R.id.splash branch cannot fire for the bundled image.
                    splash?.setOnClickListener(this)

                } else {
                    splash!!.setSize(BitmapFactory.decodeResource(resources, R.drawable.splash)!!.width, BitmapFactory.decodeResource(resources, R.drawable.splash)!!.height)
                    splash!!.setImageResource(R.drawable.splash)
                }

                getPic()
            }
        }

    }

    override fun initLogic() {
        AndPermission.with(this).requestCode(101).permission(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE).send()
        // Registration runs when the user id or session is null, or when both are empty strings.
        // For example, userId "" with session "abc" does not register.
        if (AppUtil.getInstance().getUserId() == null || AppUtil.getInstance().getSession() == null || (AppUtil.getInstance().getUserId() == "" && AppUtil.getInstance().getSession() == "")) {
            postOneKeyRegister()
        }

        PreferencesUtils.putLong(this, "startTime", TimeUtils.getNowMills())
        // Clears the static update list shared with MainActivity, so each splash start begins with
        // it empty.
        if (MainActivity.updateList != null) {
            MainActivity.updateList.clear()
        }
    }


    fun getNetPicBitMap(): Bitmap? {
        var bitmap: Bitmap? = null
        // This path must stay equal to the one DownloadPicFile writes, folder + "/" + PICNAME +
        // ".jpg".
        val f = File(folder.toString() + "/" + PICNAME + ".jpg")

        if (f.isFile && f.exists()) {
            bitmap = BitmapFactory.decodeFile(f.getAbsolutePath())
            return bitmap
        }
        return null
    }


    private fun getPic() {
        val retrofit = Retrofit.Builder().baseUrl("https://api.appmarket.example/")
                //设置数据解析器
                .addConverterFactory(GsonConverterFactory.create())
                .build()

        //创建网络请求接口实例
        val retrofitRequestInterface = retrofit.create(RetrofitRequestInterface::class.java)
        val call: Call<SplashBean> = retrofitRequestInterface.getWelcomeImageData()

        call.enqueue(object : Callback<SplashBean> {
            override fun onResponse(call: Call<SplashBean>, response: Response<SplashBean>) {
                mBean = response.body()
                // A null body leaves mBean null, and any state other than 1 skips all caching.
                if (mBean?.state == 1) {

                    if (folder.exists() && folder.isDirectory) {

                    } else {
                        folder.mkdirs()
                    }
                    // The stored "pic" value acts as the cache key. The file is replaced only when
                    // the server returns a different value.
                    if (mBean!!.pic != PreferencesUtils.getString(this@SplashActivity, "pic")) {

                        // This removes the old splash.jpg before the new download ends. Until then
                        // getNetPicBitMap returns null and the bundled image is shown.
                        RecursionDeleteFile(folder)
                        Thread(Runnable {
                            // The new pic and links are saved before the download. If the download
                            // fails, a later launch with the same pic value sees no change and
                            // does not download again.
                            PreferencesUtils.putString(this@SplashActivity, "pic", mBean!!.pic)
                            PreferencesUtils.putString(this@SplashActivity, "links", mBean!!.links)
                            Thread(Runnable {
                                try {
                                    val url = URL(mBean!!.links)
                                    val conn = url.openConnection() as HttpURLConnection
                                    // The download of pic only happens when opening the links URL
                                    // returns HTTP 200.
                                    if (conn.responseCode == 200) {
                                        DownloadPicFile(PICNAME, mBean!!.pic)
                                    }
                                } catch (e: IOException) {
                                    e.printStackTrace()
                                }
                            }).start()
                        }).start()

                    }
                }
            }

            override fun onFailure(call: Call<SplashBean>, t: Throwable) {
            }

        })
    }

    /**
     * Streams the URL into folder/fileName.jpg. Errors are printed, and the path is returned
     * either way, so the file may be partial or missing.
     */
    fun DownloadPicFile(fileName: String, fileurl: String): File {
        var file: File? = null
        var output: OutputStream? = null
        try {
            val url = URL(fileurl)
            val urlConn = url.openConnection() as HttpURLConnection
            val input = urlConn.inputStream
            file = File(folder.toString() + "/" + fileName + ".jpg")
            output = FileOutputStream(file)

            val buffer = ByteArray(1024 * 4)
            var len: Int
            while (url != null) {
                // Reads up to 4 KB per pass and writes what was read. A zero or -1 result (end of
                // stream) breaks the loop.
                len = input.read(buffer)
                if (len > 0) {
                    output.write(buffer, 0, len)
                } else {
                    break
                }
            }
            output.flush()

        } catch (e: Exception) {
            e.toString()
            e.printStackTrace()
        } finally {
            try {
                // If the stream was never opened, output is null, and the exception from !! is
                // caught just below.
                output!!.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        return file ?: File(folder.toString() + "/" + fileName + ".jpg")
    }

    /**
     * The handler holds the activity through a WeakReference, so a pending message does not keep a
     * finished activity alive.
     */
    private class SplashHandler internal constructor(activity: SplashActivity) : Handler() {
        private val mActivity: WeakReference<SplashActivity>

        init {
            mActivity = WeakReference(activity)
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()

    }

    /**
     * onBackPressed 方法
     */
    override fun onBackPressed() {
        super.onBackPressed()
        // Cancelling the task stops the countdown from starting MainActivity after the user has
        // backed out.
        splashHandler.removeCallbacks(mRunnable)
        task?.cancel()
        Logger.d("退出")
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.splash -> {
                 // Only jumptype "1" reacts to a tap; any other value leaves the countdown
                 // running.
                 if (mBean?.jumptype == "1") {
                    // Cancelling the task stops the timer from also opening MainActivity after
                    // this jump.
                    if (task != null) task!!.cancel()
                    if (LocalAppUtil.getInstance().appScanTask.status == AsyncTask.Status.PENDING)
                        LocalAppUtil.getInstance().appScanTask.execute()
                    splashHandler.removeCallbacks(mRunnable)
                    val mainIntent = Intent(this@SplashActivity, MainActivity::class.java)
                    val adIntent = Intent(this@SplashActivity, WebviewActivity::class.java)
                    adIntent.putExtra(AppConstant.APP_DETAIL_APP_ID_KEY, mBean!!.links)
                    // MainActivity is listed first so the web page opens on top of it, and leaving
                    // the web page returns to MainActivity. The links value is passed under
                    // APP_DETAIL_APP_ID_KEY.
                    startActivities(arrayOf(mainIntent, adIntent))
                    finish()
                }
            }
        }
    }

    private val mRunnable = Runnable {
        val intent = Intent()
        intent.setClass(this@SplashActivity, MainActivity::class.java)
        startActivity(intent)
        finish()
    }

    private fun postOneKeyRegister() {
        val retrofit = Retrofit.Builder().baseUrl("https://api.appmarket.example/")
                //设置数据解析器
                .addConverterFactory(GsonConverterFactory.create())
                .build()

        //创建网络请求接口实例
        val retrofitRequestInterface = retrofit.create(RetrofitRequestInterface::class.java)
        val call: Call<LoginBean> = retrofitRequestInterface.postOneKeyRegisterData()

        call.enqueue(object : Callback<LoginBean> {
            override fun onResponse(call: Call<LoginBean>, response: Response<LoginBean>) {
                val mLoginBean = response.body() as LoginBean?
                if (mLoginBean?.status != null && mLoginBean?.status == POST_STATE_OK) {
                    val listBean = mLoginBean!!.list
                    // The old userid and session entries are cleared before the new ones are
                    // written, and photo is reset to an empty string.
                    PreferencesUtils.clearSharedPreferences(this@SplashActivity, "userid")//清除数据
                    PreferencesUtils.clearSharedPreferences(this@SplashActivity, "session")//清除数据

                    // Appending "" turns the numeric uid into the string form kept under "userid".
                    PreferencesUtils.putString(this@SplashActivity, "userid", listBean!!.uid.toString() + "")
                    PreferencesUtils.putString(this@SplashActivity, "session", listBean!!.sessionid)
                    PreferencesUtils.putString(this@SplashActivity, "nickname", listBean!!.nickname)
                    PreferencesUtils.putString(this@SplashActivity, "userkey", listBean!!.userkey)
                    PreferencesUtils.putString(this@SplashActivity, "phone", listBean!!.phone)
                    PreferencesUtils.putString(this@SplashActivity, "photo", "")
                }
            }

            override fun onFailure(call: Call<LoginBean>, t: Throwable) {
                OneTimeToast.getSingleton().show("网络异常")
            }
        })
    }

    companion object {
        /**
         * Deletes every file under the given path at any depth but keeps the directories. If
         * listFiles returns null, as for an unreadable directory, nothing below it is deleted.
         */
        fun RecursionDeleteFile(file: File) {
            if (file.isFile) {
                file.delete()
                return
            }
            file.listFiles()?.forEach { RecursionDeleteFile(it) }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // AndPermission sends the result to the @PermissionYes or @PermissionNo method tagged 101,
        // matching the request code used in initLogic.
        AndPermission.onRequestPermissionsResult(this@SplashActivity, requestCode, permissions, grantResults)
    }

    /**
     * 读取 android.permission.READ_PHONE_STATE 和 android.permission.WRITE_EXTERNAL_STORAGE 权限成功
     */
    @PermissionYes(101)
    private fun getPermissionYes() {

        // The task runs on the Timer's thread, so the label update and navigation are posted to
        // the UI thread.
        task = object : TimerTask() {
            override fun run() {
                this@SplashActivity.runOnUiThread(Runnable {
                    recLen--
                    adClose!!.text = recLen.toString()
                    Logger.d(recLen)
                    // Trace: the ticks at 500, 1500, 2500, 3500 and 4500 ms set recLen to 5, 4, 3,
                    // 2 and 1. At 1 the timer is cancelled and MainActivity opens about 4.5 s
                    // after permission is granted.
                    if (recLen <= 1) {
                        timer.cancel()
                        // The app scan task is started here once (a task runs only once, and a
                        // later splash in the same process finds it already started); the splash
                        // click path checks the same status.
                        if (LocalAppUtil.getInstance().appScanTask.status == AsyncTask.Status.PENDING) {
                            LocalAppUtil.getInstance().appScanTask.execute()
                        }
                        isRunning = true
                        //跳转代码
                        val intent = Intent()
                        intent.setClass(this@SplashActivity, MainActivity::class.java)
                        startActivity(intent)
                        finish()
                    }
                })
            }
        }

        // The first tick comes after 500 ms, then one tick every 1000 ms until the timer is
        // cancelled.
        timer.schedule(task, 500, 1000)
    }

    /**
     * 读取 android.permission.READ_PHONE_STATE 和 android.permission.WRITE_EXTERNAL_STORAGE 权限失败
     */
    @PermissionNo(101)
    private fun getPermissionNo() {

        // If permission is refused, the splash closes without opening MainActivity.
        finish()
    }

}
