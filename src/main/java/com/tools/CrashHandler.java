/*
 * Once init has run, this singleton is the process-wide handler for uncaught exceptions. On a
 * crash it logs the exception and writes the stack trace to a timestamped file. It then passes the
 * same thread and exception on to the handler that init replaced. init must run before any crash,
 * because saveCrashInfo reads the stored context.
 */
package com.tools;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Default handler for uncaught exceptions: writes the stack trace to the app's files dir
 * (crash/crash-&lt;time&gt;.txt) and then hands the exception to the handler that was in place before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    private static CrashHandler instance;

    /**
     * Set by init. saveCrashInfo resolves the files dir from it.
     */
    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
    }

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Context context) {
        mContext = context;
        // This check stops a second init from recording this handler as its own predecessor, which
        // would make uncaughtException call itself without end.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(TAG, "uncaught exception in " + thread.getName(), ex);
        // The file is written before delegating, because the earlier handler may end the process
        // and nothing after that call would run.
        saveCrashInfo(ex);
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    private void saveCrashInfo(Throwable ex) {
        PrintWriter writer = null;
        try {
            File dir = new File(mContext.getFilesDir(), "crash");
            // The result of mkdirs is not checked. If the directory is missing, FileWriter throws,
            // and the catch below logs the error.
            dir.mkdirs();
            // Names have one-second resolution, so two crashes in the same second write to the
            // same file name.
            String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
            writer = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".txt")));
            ex.printStackTrace(writer);
        } catch (Exception e) {
            Log.e(TAG, "cannot save crash info", e);
        } finally {
            // Closing flushes the PrintWriter. Without it the trace could stay in the buffer and
            // never reach the file.
            if (writer != null) {
                writer.close();
            }
        }
    }
}
