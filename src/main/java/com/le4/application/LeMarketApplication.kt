package com.le4.application

import android.content.Context
import com.le4.download.newdownload.TKDownloadDB
import com.le4.download.newdownload.TKDownloadManager
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import com.util.base.BaseApplication

/**
 * The application of the market. It keeps itself for the classes that have no context of their
 * own, and sets up the logger.
 */
class LeMarketApplication : BaseApplication() {

    override fun onCreate() {
        super.onCreate()
        // Set first, so getInstance works from here on; calling it before onCreate fails on the !!
        // with a null-pointer exception.
        instance = this
        initLocalVersion()
        Logger.addLogAdapter(AndroidLogAdapter())
        // The download queue keeps its tasks in a database that needs the application's context.
        TKDownloadDB.SetApplicationContext(this)
        // Runs after the context is handed to the download database above.
        TKDownloadManager.Instance().LoadState()
    }

    companion object {
        private var instance: LeMarketApplication? = null

        /**
         * Throws if called before onCreate has run.
         */
        @JvmStatic
        fun getInstance(): LeMarketApplication = instance!!

        @JvmStatic
        fun getAppContext(): Context = instance!!.applicationContext
    }
}
