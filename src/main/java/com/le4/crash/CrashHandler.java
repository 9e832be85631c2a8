/*
 * Catches exceptions that no thread handles. init installs the single shared instance as the
 * process-wide default and remembers the handler it replaced. On a crash, uncaughtException writes
 * the stack trace to a new file in the crash folder and then passes the same thread and exception
 * on to that remembered handler.
 */
package com.le4.crash;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes an uncaught exception to a file under the app's files folder (crash/), then hands it on
 * to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final CrashHandler INSTANCE = new CrashHandler();
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Context mContext;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mContext = context;
        // The check stops a second init from recording this instance as its own previous handler,
        // which would make uncaughtException call itself.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            File dir = new File(mContext.getFilesDir(), "crash");
            dir.mkdirs();
            // The US locale keeps the digits in the file name ASCII. Two crashes in the same
            // second get the same name, and the later file replaces the earlier one.
            String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
            PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".log")));
            ex.printStackTrace(writer);
            writer.close();
        } catch (Exception e) {
            Log.e("CrashHandler", "crash log not written", e);
        }
        // A failed write is only logged, so the previous handler still gets the exception.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
