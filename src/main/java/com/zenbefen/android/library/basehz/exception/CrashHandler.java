/*
 * Catches uncaught exceptions, optionally writes a crash log, and then passes the crash to the
 * handler found at init, or kills the process if none was found.
 */
package com.zenbefen.android.library.basehz.exception;

import android.content.Context;
import android.os.Build;

import com.zenbefen.android.library.basehz.common.Variable;
import com.zenbefen.android.library.basehz.util.Util;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * 未捕获异常：CRASH_2_FILE 时把设备、版本与堆栈写到 LOG_PATH，再交给原来的处理器。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Created once when the class loads, so getInstance always returns the same object.
     */
    private static CrashHandler mInstance = new CrashHandler();
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Context mContext;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return mInstance;
    }

    /**
     * Only records the current default handler; it does not install this one, so init has to run
     * before this object is made the default, or it would find itself and keep no handler to pass
     * on to.
     */
    public void init(Context c) {
        mContext = c;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current != this) {
            mDefaultHandler = current;
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if (Variable.CRASH_2_FILE) {
            PrintWriter pw = null;
            try {
                new File(Variable.LOG_PATH).mkdirs();
                pw = new PrintWriter(new FileWriter(new File(Variable.LOG_PATH,
                        "crash_" + System.currentTimeMillis() + ".log")));
                pw.println(Build.MODEL + " Android " + Build.VERSION.RELEASE + " "
                        + Util.getVersionName(mContext));
                ex.printStackTrace(pw);
            } catch (Exception e) {
            } finally {
                Util.closeStream(pw);
            }
        }
        // Handing on lets the platform's own crash handling run after the log is written.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            // Without a handler to pass on to, the process is ended here; System.exit runs only if
            // killProcess has not already ended it.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }
}
