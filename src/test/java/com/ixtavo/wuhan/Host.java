/*
 * Plays the device and system around the app under Robolectric, keeping static state shared by all
 * tests: the WeatherServer on port 10131 and the controllers of started activities. install()
 * resets that state per test and starts the server once per JVM. launch(), start() and next() turn
 * the app's intents into resumed activities. advance(), idle() and waitUntil() drive the paused
 * main looper. drag() synthesizes touches, and texts() reads what is visible.
 */
package com.ixtavo.wuhan;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtavo.wuhan.server.WeatherServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.BindException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a run in Robolectric, doing what Android and the device do around the app:
 * the install (the manifest's permissions, granted as at target 22), the process entry in front,
 * the device's free storage, the clock,
 * starting the activities the app asks for, a screenshot and the texts on screen.
 * It starts the stand-in weather server once. It does none of the app's jobs.
 */
public final class Host {

    /**
     * Null before the first install(), after serverDown(), or when the port was already bound by
     * another sandbox.
     */
    private static WeatherServer server;
    /**
     * Holds each ActivityController that start() builds; install() clears it for the next test.
     */
    private static final List<ActivityController<?>> started = new ArrayList<>();

    private Host() {
    }

    /** Installs the app: the stand-in server runs, permissions are granted, the process entry is this package. */
    public static Application install() throws Exception {
        if (server == null) {
            try {
                // A BindException leaves server null, so each later install() tries to bind again.
                server = WeatherServer.start(10131);
            } catch (BindException e) {
                // another sandbox of this JVM (another graphics mode) already serves on that port
            }
        }
        started.clear();
        Application app = RuntimeEnvironment.getApplication();
        // GET_PERMISSIONS fills requestedPermissions from the manifest, and every one of them is
        // granted.
        String[] permissions = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(permissions);
        // The only running process is this package with FOREGROUND importance, so a check of
        // running processes finds the app in front.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        ShadowActivityManager am = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
        am.setProcesses(Collections.singletonList(process));
        // 1<<20 blocks in total with 1<<18 free and available, a quarter of the storage.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 18, 1 << 18);
        return app;
    }

    /** Stops the stand-in server, as when it cannot be reached; serverUp() or the next install() starts it again. */
    public static void serverDown() {
        // Callers must pair this with serverUp(), as HomeWeatherTest does in a finally block.
        server.stop();
        server = null;
    }

    /** Starts the stand-in server again after serverDown(). */
    public static void serverUp() throws Exception {
        if (server == null) {
            server = WeatherServer.start(10131);
        }
    }

    /** Android keeps a text toast's own view for an app that targets an SDK before 30, as this one (22) does. */
    @Implements(Toast.class)
    public static class TargetSdkToast extends ShadowToast {
        @Implementation
        protected static Toast makeText(Context context, CharSequence text, int duration) {
            // The text view gets id android.R.id.message and is set as the toast's view, so code
            // calling getView() on the toast finds the message there.
            Toast toast = ShadowToast.makeText(context, text, duration);
            LinearLayout layout = new LinearLayout(context);
            TextView message = new TextView(context);
            message.setId(android.R.id.message);
            message.setText(text);
            layout.addView(message);
            toast.setView(layout);
            return toast;
        }
    }

    /** Launches the manifest's launcher activity, as the launcher does. */
    public static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(intent);
    }

    /** Creates, starts and resumes the activity an intent names. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws Exception {
        // The activity class is loaded by the intent's component name; setup() takes it through
        // create, start and resume.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** Starts the activity the app asked for last, or returns null when it asked for none. */
    public static Activity next() throws Exception {
        // Takes the intent off Robolectric's record of started activities, so the same intent is
        // never started twice.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : start(intent);
    }

    /** Finishes a started activity and hands its result to the one that started it. */
    public static void returnResult(Activity child, Activity parent) {
        // The child's own intent, result code and result data are delivered to the parent. idle()
        // then runs what the result handling posts.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        idle();
    }

    /** Lets the clock run on by the given time, running what falls due. */
    public static void advance(long millis) {
        // Moves the paused main looper's clock forward, running every task that falls due on the
        // way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs what is due on the main thread now. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread, and waits for the network, until the condition holds or 10 s pass. */
    public static boolean waitUntil(Callable<Boolean> condition) throws Exception {
        // Uses the wall clock because answers arrive on other threads. Each round advances 100 ms
        // of looper time, then sleeps 20 ms of real time so those threads can deliver.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            advance(100);
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** A finger dragged across a view, from one point to another of its own, in ten steps. */
    public static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long start = android.os.SystemClock.uptimeMillis();
        // All events share the down time. Moves are 10 ms apart and linear, so step 5 is halfway,
        // and the up event comes at +110 ms at the end point.
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 10, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 110, MotionEvent.ACTION_UP, toX, toY, 0));
        // Runs what the gesture posted, such as a scroll settling or a click.
        idle();
    }

    /** A finger from x (px from the left edge) to the given fraction of the width, across the middle of the window. */
    public static void swipeRight(Activity activity, float x, float toFraction) {
        View decor = activity.getWindow().getDecorView();
        // The drag runs across the decor view at half its height.
        drag(decor, x, decor.getHeight() / 2f, decor.getWidth() * toFraction, decor.getHeight() / 2f);
    }

    /** The texts of the visible text views under a view, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A view that is not VISIBLE hides its whole subtree, and empty texts are skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        // Depth-first, with a parent's text before its children's and children in index order.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Draws the activity's window into a PNG file under target/ and returns the file. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The Math.max calls give a 1 by 1 bitmap for a window not yet laid out, instead of
        // createBitmap throwing.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target directory must already
        // exist there.
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
