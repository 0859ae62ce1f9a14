/*
 * Stateless static helpers for the rest of the app. The time methods chain into one another: any
 * accepted server string ends in getTime(long, pattern). The number parsers return the caller's
 * default instead of throwing. getbitmapforpath does the work for the screen-sized and thumbnail
 * loaders, which read the screen size from MainApplication. writeDB puts the bundled city database
 * in place before SqlHelper opens it. downloadImage and close share stream handling.
 */
package com.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.bean.ImagePictureInfo;
import com.ixtavo.wuhan.MainApplication;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers: units, logging, times, parsing with defaults, bitmaps, files, network, device.
 */
public class Tools {
    /** Debug switch for showLog. */
    private static final boolean LOG_ENABLED = true;
    /**
     * Tag for every message that showLog writes.
     */
    private static final String TAG = "wuhan";

    /** Server time strings, e.g. "20240501143000". */
    private static final String SERVER_TIME = "yyyyMMddHHmmss";
    /** How long a cached forecast stays fresh: 30 minutes (the callers give no age). */
    private static final long EFFECTIVE_TIME = 30 * 60 * 1000L;

    // ---- screen, units, log ----

    public static float dip2px(Context context, float dpValue) {
        // The product is not rounded, so fractional pixels remain. For example, 10 dp at density
        // 2.75 gives 27.5.
        return dpValue * context.getResources().getDisplayMetrics().density;
    }

    /** Status bar height in px, 0 when the system does not define it. */
    public static int getBarHeight(Context context) {
        // getIdentifier returns 0 when the system has no such dimen, and that case gives 0 px.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    public static int getWindow_W(Activity activity) {
        // Width in pixels for the current orientation.
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    public static void showLog(Object msg) {
        // LOG_ENABLED is a compile-time constant, so turning it off drops every call's output.
        // String.valueOf turns a null message into "null".
        if (LOG_ENABLED) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    // ---- time ----

    /**
     * Re-formats a server time ("yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss" or epoch milliseconds)
     * with outPattern. Returns "" when the time cannot be read.
     */
    public static String getTime(String time, String outPattern) {
        // Null, empty, or unreadable input gives "", never an exception.
        if (TextUtils.isEmpty(time)) {
            return "";
        }
        time = time.trim();
        // Fourteen digits are tested first, so "20240501143000" is read as a date rather than as
        // epoch milliseconds. Swapping the two checks would change the result.
        if (time.matches("\\d{14}")) {
            return getTime(time, SERVER_TIME, outPattern);
        }
        // Any other digit string is taken as epoch milliseconds, such as "1714545000000". A number
        // too large for a long throws NumberFormatException and gives "".
        if (time.matches("\\d+")) {
            try {
                return getTime(Long.parseLong(time), outPattern);
            } catch (NumberFormatException e) {
                return "";
            }
        }
        // Everything else is tried as "yyyy-MM-dd HH:mm:ss". If that parse fails, the
        // three-argument overload returns "".
        return getTime(time, "yyyy-MM-dd HH:mm:ss", outPattern);
    }

    public static String getTime(long millis, String outPattern) {
        // A new SimpleDateFormat is created on every call. That class is not thread-safe, so a
        // shared one could not be used from several threads. The default locale and time zone
        // apply.
        return new SimpleDateFormat(outPattern, Locale.getDefault()).format(new Date(millis));
    }

    /** Parses value with inPattern and formats it with outPattern; "" when it cannot be parsed. */
    public static String getTime(String value, String inPattern, String outPattern) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        try {
            // SimpleDateFormat.parse(String) reads from the start of the text and ignores anything
            // after a match, so "2024-05-01 14:30:00xyz" parses as well.
            Date date = new SimpleDateFormat(inPattern, Locale.getDefault()).parse(value.trim());
            return getTime(date.getTime(), outPattern);
        } catch (Exception e) {
            return "";
        }
    }

    /** Now plus the given number of days, in milliseconds. */
    public static long getFollowTime(int days) {
        Calendar calendar = Calendar.getInstance();
        // Adding to DAY_OF_YEAR rolls over into the next or previous year. For example, +3 on 30
        // December lands on 2 January, and negative values go back in time.
        calendar.add(Calendar.DAY_OF_YEAR, days);
        return calendar.getTimeInMillis();
    }

    /** The device's current time, in milliseconds. */
    public static long newtime() {
        return System.currentTimeMillis();
    }

    /** Whether data received at updateTime (ms) is younger than 30 minutes. */
    public static boolean isEffective(long updateTime) {
        long age = System.currentTimeMillis() - updateTime;
        // Age 29 minutes is fresh and age 30 minutes is stale. An updateTime of 0 or less, or one
        // in the future after a clock change, also counts as stale.
        return updateTime > 0 && age >= 0 && age < EFFECTIVE_TIME;
    }

    // ---- parsing, formatting ----

    public static float getFloat(String value, float def) {
        try {
            // A null value throws NullPointerException, which is caught and gives def, as in the
            // other parsers.
            return Float.parseFloat(value.trim());
        } catch (Exception e) {
            return def;
        }
    }

    /** Whole number; a decimal such as "1013.6" is rounded. */
    public static int getInt(String value, int def) {
        try {
            // Whole numbers go through parseInt first. Anything else falls back to double parsing
            // with rounding: "1013.6" gives 1014 and "abc" gives def.
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            try {
                return (int) Math.round(Double.parseDouble(value.trim()));
            } catch (Exception e1) {
                return def;
            }
        }
    }

    public static long getLong(String value, long def) {
        try {
            // Accepts whole numbers only, so "12.5" gives def.
            return Long.parseLong(value.trim());
        } catch (Exception e) {
            return def;
        }
    }

    public static double getDouble(String value, double def) {
        try {
            return Double.parseDouble(value.trim());
        } catch (Exception e) {
            return def;
        }
    }

    /** Temperature in whole degrees ("23.6" gives 24); def when it cannot be read. */
    public static int formatTemp(String temp, int def) {
        // Uses getInt's rounding, where Math.round rounds halves up: "23.6" gives 24 and "-3.5"
        // gives -3.
        return getInt(temp, def);
    }

    /** Display text: null or empty becomes "-". */
    public static String getString(String value) {
        // A blank string such as " " is not empty and is returned as it is.
        return TextUtils.isEmpty(value) ? "-" : value;
    }

    public static String getTrim(double value, String pattern) {
        // For example, 23.46 with "0.0" gives "23.5", and 2.0 with "#.#" gives "2". Separators
        // follow the default locale.
        return new DecimalFormat(pattern).format(value);
    }

    /** The key's value as text, "" when absent or null. */
    public static String getJsonString(JSONObject object, String key) {
        // A JSON null is filtered out here. Otherwise optString would return the text "null".
        if (object == null || !object.has(key) || object.isNull(key)) {
            return "";
        }
        // Numbers and booleans come back as text, so 12 becomes "12".
        return object.optString(key, "");
    }

    /** Hides the middle of a phone number: "13812341234" gives "138****1234". */
    public static String getHideTel(String tel) {
        if (tel == null) {
            return "";
        }
        // Numbers shorter than 8 characters are returned whole. For 8 characters, "12345678" gives
        // "123****5678", which hides only the fourth character.
        if (tel.length() < 8) {
            return tel;
        }
        return tel.substring(0, 3) + "****" + tel.substring(tel.length() - 4);
    }

    /** A mainland mobile number: 11 digits starting with 1. */
    public static boolean isMobileNO(String number) {
        // The pattern requires exactly 11 digits in total, with a second digit of 3 to 9.
        return number != null && number.matches("^1[3-9]\\d{9}$");
    }

    /** Percent-encodes (UTF-8) the non-ASCII characters and spaces of a URL, keeping the rest. */
    public static String transition(String url) {
        if (url == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        // The index steps by whole code points, so a surrogate pair is encoded as one character
        // rather than as two halves.
        for (int i = 0; i < url.length(); ) {
            int codePoint = url.codePointAt(i);
            int count = Character.charCount(codePoint);
            // Printable ASCII other than space is kept, including "%", "?" and "&", so an already
            // encoded URL is not encoded twice. Space, control characters and DEL are encoded.
            if (codePoint > 0x20 && codePoint < 0x7F) {
                builder.append((char) codePoint);
            } else {
                try {
                    for (byte b : url.substring(i, i + count).getBytes("UTF-8")) {
                        // Each UTF-8 byte becomes %XX. For example, "北" gives "%E5%8C%97" and a
                        // space gives "%20".
                        builder.append('%').append(String.format("%02X", b & 0xFF));
                    }
                } catch (java.io.UnsupportedEncodingException e) {
                    // UTF-8 is always available on the platform, so this copy of the raw character
                    // is only a formal fallback.
                    builder.append(url, i, i + count);
                }
            }
            i += count;
        }
        return builder.toString();
    }

    /**
     * File name under which an image URL is cached: the URL's last segment, with characters that
     * are not allowed in file names replaced by "_".
     */
    public static String getPictureUrl(String url) {
        // For example, ".../a/b.jpg?x=1&y=2" gives "b.jpg_x_1_y_2", because "?", "=" and "&" are
        // replaced.
        String name = url.substring(url.lastIndexOf('/') + 1).replaceAll("[\\\\/:*?\"<>|&=#%\\s]", "_");
        if (name.length() == 0) {
            // A URL that ends in "/" leaves an empty segment, so the hex hash of the whole URL is
            // used as the name instead.
            name = Integer.toHexString(url.hashCode());
        }
        return name;
    }

    // ---- bitmaps ----

    /**
     * Decodes a resource as ARGB_8888. Id 0 or a resource that cannot be decoded gives a 1x1
     * transparent bitmap, never null.
     */
    public static Bitmap getResBitmapFor8888(Context context, int resId) {
        Bitmap bitmap = null;
        if (resId != 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The decoder treats inPreferredConfig as a hint, so the config is checked again
            // below.
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
        }
        if (bitmap == null) {
            // Callers get a drawable placeholder instead of null. A new bitmap's pixels are all
            // zero, which is transparent.
            return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
        if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            // copy returns an immutable ARGB_8888 bitmap and leaves the decoded one as it was.
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        }
        return bitmap;
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        return scaleBitmap(bitmap, scale, 0);
    }

    /** Scales uniformly and rotates by degrees. */
    public static Bitmap scaleBitmap(Bitmap bitmap, float scale, int degrees) {
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // Rotating after scaling turns the image about the origin. createBitmap measures the
        // bounds of the transformed image and shifts it back into the new bitmap.
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Scales to the given width, keeping the aspect ratio. */
    public static Bitmap scaleBitmapForW(Bitmap bitmap, int width) {
        if (bitmap == null) {
            return null;
        }
        // For example, a 1080-wide bitmap scaled to width 360 uses 0.333, and the height follows
        // by the same factor.
        return scaleBitmap(bitmap, width / (float) bitmap.getWidth());
    }

    /** Rotates by the given degrees; null stays null. */
    public static Bitmap rotaingImageView(int degree, Bitmap bitmap) {
        // Degree 0 returns the same object with no copy, so callers must not assume they have a
        // new bitmap.
        return degree == 0 ? bitmap : scaleBitmap(bitmap, 1, degree);
    }

    /**
     * Decodes a file, downsampled by a power of two while it stays at least maxW x maxH (0 = no
     * limit). With fit, the result is then scaled down to lie within maxW x maxH. Null on failure.
     */
    public static Bitmap getbitmapforpath(String path, int maxW, int maxH, boolean fit) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only the size is read and no pixels are allocated.
        BitmapFactory.decodeFile(path, options);
        // A missing file or one that cannot be decoded leaves the sizes at 0 or below.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // Both halved sides must stay at or above their limits. For example, 4000x3000 with limits
        // 1000x700 goes to 2 (2000x1500) and then 4 (1000x750), and stops there because 500 is
        // below 1000.
        while (maxW > 0 && maxH > 0
                && options.outWidth / (sample * 2) >= maxW && options.outHeight / (sample * 2) >= maxH) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        // The loop produces only powers of two, which is what inSampleSize works best with.
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (fit && bitmap != null && maxW > 0 && maxH > 0) {
            // The smaller ratio makes both sides fit. Because of the scale < 1 test, a bitmap is
            // never enlarged.
            float scale = Math.min(maxW / (float) bitmap.getWidth(), maxH / (float) bitmap.getHeight());
            if (scale < 1) {
                bitmap = scaleBitmap(bitmap, scale);
            }
        }
        return bitmap;
    }

    /** A cached picture decoded for the screen size. Null on failure. */
    public static Bitmap getSmallBitmapForPath(String path) {
        // If MainApplication's screen size is still 0, the limits count as absent and the file is
        // decoded at full size.
        return getbitmapforpath(path, MainApplication.Windows_W, MainApplication.Windows_H, false);
    }

    /** Grid thumbnail of a picture file (about a third of the screen width). Null on failure. */
    public static Bitmap getBitmap(String path) {
        // For example, a 1080 px wide screen gives a 360x360 lower bound for downsampling.
        int size = MainApplication.Windows_W / 3;
        return getbitmapforpath(path, size, size, false);
    }

    public static Bitmap getVideoThumbnail(String path, int width, int height, int kind) {
        // Gives null when the video cannot be read. kind selects the thumbnail size class defined
        // by MediaStore.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, kind);
        if (bitmap == null) {
            return null;
        }
        // extractThumbnail crops from the centre to width x height. OPTIONS_RECYCLE_INPUT frees
        // the full-size frame, so that frame must not be used afterwards.
        return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    /**
     * Draws a view that is not attached to a window into a bitmap: the view is measured at its
     * wanted size and laid out here, then the bitmap is scaled.
     */
    public static Bitmap getViewDrawableBitmap(View view, float scale) {
        // UNSPECIFIED lets the view take the size it wants. A view that measures 0 wide or high
        // makes createBitmap below throw.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        // The view is drawn at full size, and then scaleBitmap makes a second bitmap at the scaled
        // size.
        view.draw(new Canvas(bitmap));
        return scaleBitmap(bitmap, scale);
    }

    /** EXIF orientation of a picture as 0, 90, 180 or 270 degrees. */
    public static int readPictureDegree(String path) {
        try {
            // A missing file or unreadable EXIF data gives 0. Flip and transpose orientations also
            // fall to the default 0.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    // ---- files, network, device, database, lists ----

    /**
     * Copies the bundled database (a raw resource) to the app's database path, only when no file
     * is there yet, so saved cities survive restarts.
     */
    public static void writeDB(Context context, int rawId, String dbName) {
        File dbFile = context.getDatabasePath(dbName);
        // An existing file is never replaced, so a changed bundled database does not reach devices
        // that already have a copy.
        if (dbFile.exists()) {
            return;
        }
        // On a fresh install the databases directory may not exist yet, and FileOutputStream would
        // fail without it.
        dbFile.getParentFile().mkdirs();
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getResources().openRawResource(rawId);
            out = new FileOutputStream(dbFile);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The partial copy is removed, so the next start copies again instead of opening a
            // truncated database.
            dbFile.delete();
        } finally {
            // Both streams are closed on every path. close ignores null and any close error.
            close(in);
            close(out);
        }
    }

    /**
     * Downloads url into dirPath/fileName (blocking; call off the main thread). A failed download
     * leaves no file. Returns whether the file was written.
     */
    public static boolean downloadImage(String url, String dirPath, String fileName) {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            // The result of mkdirs is not checked. If the directory is missing, the
            // FileOutputStream below throws, and the download reports false.
            dir.mkdirs();
        }
        File file = new File(dir, fileName);
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        boolean ok = false;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and each read wait up to 30 seconds before failing.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            // Only 200 counts as success. Any other status leaves ok false, and the file is
            // deleted below.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                in = connection.getInputStream();
                out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                // Set only after the whole body is copied. An exception during the copy leaves it
                // false.
                ok = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(in);
            close(out);
            if (connection != null) {
                connection.disconnect();
            }
        }
        if (!ok) {
            // Runs after the streams are closed. It also deletes any earlier file with the same
            // name when the new download fails.
            file.delete();
        }
        return ok;
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                // Errors on close are ignored, so cleanup in a finally block never throws.
                closeable.close();
            } catch (Exception e) {
            }
        }
    }

    /** Pictures in the media store, newest first. */
    public static List<ImagePictureInfo> getImagePictureList(Context context) {
        List<ImagePictureInfo> list = new ArrayList<ImagePictureInfo>();
        // Reads only the DATA column, the file path, sorted with the most recently modified first.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        // The resolver returns null when the query cannot run, which gives an empty list.
        if (cursor == null) {
            return list;
        }
        while (cursor.moveToNext()) {
            String path = cursor.getString(0);
            // Rows without a path are skipped.
            if (TextUtils.isEmpty(path)) {
                continue;
            }
            ImagePictureInfo info = new ImagePictureInfo();
            info.setImagePath(path);
            // The full path serves as both the thumbnail and the large image path.
            info.setBigImagelPath(path);
            // Reads each file's EXIF data, so the time taken grows with the number of pictures.
            info.setDegree(readPictureDegree(path));
            info.setSelected(false);
            list.add(info);
        }
        cursor.close();
        return list;
    }

    public static void installAPK(Context context, String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // A plain file Uri with the package MIME type. FLAG_ACTIVITY_NEW_TASK lets a non-activity
        // context start the installer.
        intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Free space on external storage, in MB. */
    public static long getAvailaleSize() {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Integer division truncates. For example, 1,572,864 bytes gives 1 MB.
        return statFs.getAvailableBytes() / 1024 / 1024;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as offline.
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // This reports a connected network, which does not prove the internet can be reached.
        return info != null && info.isConnected();
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed, so the "" fallback is a formality.
            return "";
        }
    }

    public static void cleanListData(List<?> list) {
        // A null list is ignored.
        if (list != null) {
            list.clear();
        }
    }
}
