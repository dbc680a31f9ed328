/*
 * A process-wide singleton. Once init makes it the default uncaught-exception handler, it writes
 * each uncaught throwable's stack trace to crash_<time>.log in the context's files directory and
 * then hands the throwable to the handler that was the default before init. init has to run before
 * any crash, because uncaughtException reads context.
 */
package com.ralrirex.jinbei.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 错误处理器: records an uncaught exception's stack trace in a file of the app's files dir, then
 * hands the exception on to the handler that was the default before init.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";
    private static final CrashHandler INSTANCE = new CrashHandler();

    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Guards against a repeated init. Without this check, a second call would store the
        // handler as its own predecessor, and uncaughtException would keep calling itself.
        if (current != this) {
            defaultHandler = current;
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The name has one-second resolution. FileWriter replaces an existing file, so two crashes
        // in the same second leave only the later trace.
        String time = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US).format(new Date());
        File file = new File(context.getFilesDir(), "crash_" + time + ".log");
        try (PrintWriter writer = new PrintWriter(new FileWriter(file))) {
            ex.printStackTrace(writer);
        } catch (Exception e) {
            Log.e(TAG, "crash log not written", e);
        }
        // This is null when no default handler existed before init, and then the throwable goes no
        // further.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
