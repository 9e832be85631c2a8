/*
 * Gives every screen a fixed start-up order and keeps it registered with ActivityCollector from
 * creation until destruction. onCreate stores the context and then calls the five abstract hooks
 * in a set order: layout, views, data, logic and listeners. exit needs two presses within two
 * seconds. The second press saves an end time and, on every exit except the first, reports the
 * stored start and end times to Statistics before moving the task to the background.
 */
package com.le4.base

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.view.View
import com.le4.market.R
import com.le4.statistics.Statistics
import com.le4.util.AppUtil
import com.le4.util.OneTimeToast
import com.le4.util.PreferencesUtils
import com.le4.util.TimeUtils

/**
 * The base activity of app.
 */
abstract class BaseActivity : AppCompatActivity(), View.OnClickListener {

    var context: Context? = null
    /**
     * Holds the time in milliseconds of the last press that showed the toast; its starting value
     * of zero makes the first call always show the toast.
     */
    private var lastClickTime: Long = 0

    open override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context = this@BaseActivity
        ActivityCollector.addActivity(this)
        // The layout is set first so that initView runs against the content it supplies.
        setContentView()
        initView()
        initData()
        initLogic()
        initListener()
    }

    /**
     * Set layout id for activity.
     */
    abstract fun setContentView()

    /**
     * Init activity's view.
     */
    abstract fun initView()

    /**
     * Init activity's initData.
     */
    abstract fun initData()

    /**
     * Init activity's initLogic.
     */
    abstract fun initLogic()

    /**
     * Init activity's initListener.
     */
    abstract fun initListener()

    override fun onClick(v: View) {

    }

    override fun onPause() {
        super.onPause()
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityCollector.removeActivity(this)
        this.finish()
    }

    /**
     * Press twice to move the app to the background and report info about app user.
     */
    fun exit() {
        // 保存用户使用APP时间段的代码
        if (System.currentTimeMillis() - lastClickTime > 2000) {
            OneTimeToast.getSingleton().show(resources.getString(R.string.again_exit))
            // Example: a press at 10000 ms sets this value to 10000, and a press at 11500 ms
            // differs by 1500, so it exits; a press at 13000 ms instead differs by 3000 and shows
            // the toast again.
            lastClickTime = System.currentTimeMillis()
        } else {
            PreferencesUtils.putLong(this, "endTime", TimeUtils.getNowMills())
            val isFirstAppLeaunch = PreferencesUtils.getBoolean(this, "first_action", true)
            if (isFirstAppLeaunch) {
                PreferencesUtils.putBoolean(this, "first_action", false)
            } else {
                val imei = AppUtil.getDeviceIMEI(this)
                val model = Build.MODEL
                // Reports only when both values are non-null and at least one of them is
                // non-empty.
                if (((imei != null) && (model != null))
                        && (!TextUtils.equals(imei, "") || !TextUtils.equals(model, ""))) {
                    val startTime = PreferencesUtils.getLong(this, "startTime", 0L)
                    val endTime = PreferencesUtils.getLong(this, "endTime", 0L)
                    Statistics.newAction(this, imei, model, startTime, endTime)
                }
            }
            moveTaskToBack(false)
        }
    }
}
