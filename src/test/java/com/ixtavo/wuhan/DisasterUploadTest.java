/*
 * Robolectric tests of the new-report screen: pictures put into a test media store, the picker
 * opened from the report's add cell, a camera photo written into the file the camera intent names,
 * then the upload checked through the tab's grid. devicePictures must run first in each test; it
 * registers MediaStoreProvider, whose rows the picker lists newest first. loadsWait and loaded
 * share the static loads list and must be called in that order: the first holds background picture
 * loads, the second runs them. refusal and openPicker wrap the taps the tests repeat.
 */
package com.ixtavo.wuhan;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bean.ShiJingBean;
import com.ixtavo.wuhan.activitys.DisasterReportActivity;
import com.ixtavo.wuhan.activitys.Picture_Video_Activity;
import com.pulltorefresh.PullToRefreshGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 16: a new report (实景上传): its address, its pictures from the camera and the device, the checks and the upload. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // as StartTest: one sandbox, so one stand-in server on its port
public class DisasterUploadTest {

    @Test
    public void reportIsUploadedWithPicturesFromTheCameraAndTheDevice() throws Exception {
        // Seven device pictures; the picker then shows 1 + 7 cells, the camera cell first.
        devicePictures(7);
        final Activity menu = DocumentListTest.menuTab(R.id.rb_tel);
        final GridView grid = ((PullToRefreshGridView) menu.findViewById(R.id.gridView_shiJing)).getRefreshableView();
        // Six reports on page 1 before the upload, so the new one can be found first afterwards.
        assertTrue(Host.waitUntil(() -> grid.getAdapter().getCount() == 6));
        addButton(menu).performClick();
        final Activity report = Host.next();
        assertTrue(report instanceof DisasterReportActivity);
        // the address of the location fix, not to be typed
        final EditText address = (EditText) report.findViewById(R.id.edit_loc);
        // The field is filled from the location fix and cannot be edited.
        assertTrue(Host.waitUntil(() -> "湖北省武汉市洪山区珞喻路1号".equals(address.getText().toString())));
        assertFalse(address.isEnabled());

        // a photo from the camera comes back at once
        Activity picker = openPicker(report, 1 + 7);
        // The counter shows chosen against room left: nothing chosen, six free.
        assertEquals("完成(0/6)", ((TextView) picker.findViewById(R.id.tv_send)).getText().toString());
        takePhoto(picker);
        // Hands the picker's result back to the report screen, whose grid then holds the photo and
        // the add cell.
        Host.returnResult(picker, report);
        final GridView pictures = (GridView) report.findViewById(R.id.gv_picture);
        assertEquals(1 + 1, pictures.getAdapter().getCount());

        // then the device's pictures (the photo now among them, newest), up to 6 in all
        picker = openPicker(report, 1 + 8);
        GridView gallery = (GridView) picker.findViewById(R.id.gv_show_picture);
        // One place is taken by the photo, so five remain.
        assertEquals("完成(0/5)", ((TextView) picker.findViewById(R.id.tv_send)).getText().toString());
        // Cell 0 is the camera and cell 1 the photo, so cells 2 to 7 are six device pictures; the
        // sixth tap exceeds the five free places, gives the toast and stays unchecked.
        for (int cell = 2; cell <= 7; cell++) {
            gallery.getChildAt(cell).performClick();
        }
        Host.idle();
        assertEquals("最多添加6张图片", ShadowToast.getTextOfLatestToast());
        assertEquals("完成(5/5)", ((TextView) picker.findViewById(R.id.tv_send)).getText().toString());
        assertFalse(((CheckBox) gallery.getChildAt(7).findViewById(R.id.box_select_picture)).isChecked());
        // a slow device: the thumbnails are still loading when the camera's photo is removed
        loadsWait();
        picker.findViewById(R.id.tv_send).performClick();
        Host.returnResult(picker, report);
        Host.advance(100);
        // One photo plus five chosen make the six allowed, so the last cell shows a picture and
        // its add layout is hidden.
        assertEquals(6, pictures.getAdapter().getCount());
        assertEquals(View.GONE, pictures.getChildAt(5).findViewById(R.id.layout_add_image).getVisibility());
        // the camera's photo is removed again
        pictures.getChildAt(0).findViewById(R.id.image_remove).performClick();
        Host.advance(100);
        loaded();
        assertEquals(5 + 1, pictures.getAdapter().getCount());
        assertEquals(View.VISIBLE, pictures.getChildAt(5).findViewById(R.id.layout_add_image).getVisibility());

        ((EditText) report.findViewById(R.id.edit_tel)).setText("13912345678");
        ((EditText) report.findViewById(R.id.edit_disasterName)).setText("南湖路面积水");
        ((EditText) report.findViewById(R.id.edit_describe)).setText("暴雨后南湖片区路面积水约二十厘米。");
        // the server keeps the coordinates but lists none; the report takes them from these, the fix's
        assertEquals(30.500, MainApplication.lat, 1e-9);
        assertEquals(114.343, MainApplication.lon, 1e-9);
        report.findViewById(R.id.textUpload).performClick();
        // The screen finishes only on a successful upload; a refusal would leave it open.
        assertTrue(Host.waitUntil(report::isFinishing));
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());

        // pulled down, the grid shows the new report first, with its five pictures
        View pull = menu.findViewById(R.id.gridView_shiJing);
        // Pulls down from the top, 240 px, to reload page 1, where the newest report comes first.
        DocumentListTest.pull(pull, 10, 250);
        assertTrue(Host.waitUntil(() -> !Host.texts(pull).contains("正在刷新…")));
        Host.idle();
        ShiJingBean.DisasterListBean first = (ShiJingBean.DisasterListBean) grid.getAdapter().getItem(0);
        assertEquals("南湖路面积水", first.getInfoTitle());
        assertEquals("湖北省武汉市洪山区珞喻路1号", first.getInfoAddress());
        assertEquals("13912345678", first.getInfoPhone());
        // Five pictures were left after the photo was removed.
        assertEquals(5, first.getDisasterImageModels().size());
    }

    @Test
    public void uploadChecksEachFieldInTurnAndTheAddressIsTypedWithoutAFix() throws Exception {
        // No device pictures, so the picker holds only the camera cell.
        devicePictures(0);
        Activity menu = DocumentListTest.menuTab(R.id.rb_tel);
        // no network: no fix to be had
        ConnectivityManager cm = (ConnectivityManager) menu.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network gives no fix, so the address is left open to typing and the tip is
        // shown.
        shadowOf(cm).setActiveNetworkInfo(null);
        addButton(menu).performClick();
        Activity report = Host.next();
        EditText address = (EditText) report.findViewById(R.id.edit_loc);
        assertTrue(address.isEnabled());
        assertEquals(View.VISIBLE, report.findViewById(R.id.text_loc_tip).getVisibility());

        // Each refusal names the first unmet rule; the steps below meet them in turn: a picture,
        // an address, an 11-digit phone (10 digits are refused), a name, then a description.
        assertEquals("请至少添加一张图片，再上传", refusal(report));
        Activity picker = openPicker(report, 1);
        takePhoto(picker);
        Host.returnResult(picker, report);
        assertEquals("定位失败，请手动输入地址", refusal(report));
        address.setText("武汉市江汉区江汉路");
        ((EditText) report.findViewById(R.id.edit_tel)).setText("1391234567");
        assertEquals("请填入正确的手机号码", refusal(report));
        ((EditText) report.findViewById(R.id.edit_tel)).setText("13912345678");
        assertEquals("请填写实景名称", refusal(report));
        ((EditText) report.findViewById(R.id.edit_disasterName)).setText("江汉路积水");
        assertEquals("请填写实景描述", refusal(report));
        // The last refusal leaves the screen open, as every refusal does.
        assertFalse(report.isFinishing());
    }

    /** Picture loads wait here, as on a slow device, until loaded() runs them. */
    private static final List<Runnable> loads = new ArrayList<>();

    private static void loadsWait() {
        loads.clear();
        // AsyncTask work is appended here instead of run, until loaded resets the executor.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
    }

    /** Runs the loads held so far; the next ones run at once again. */
    private static void loaded() {
        // Reset first, so any load a held one starts runs at once; the idle then delivers their
        // results to the views.
        ShadowPausedAsyncTask.overrideExecutor(null);
        for (Runnable load : loads) {
            load.run();
        }
        Host.idle();
    }

    /** The pictures the picker's cells in view show after the camera cell, null for the placeholder. */
    private static List<Bitmap> shown(GridView gallery) {
        List<Bitmap> out = new ArrayList<>();
        // Starts at 1 to skip the camera cell; a placeholder is told by the resource its drawable
        // was made from.
        for (int i = 1; i < gallery.getChildCount(); i++) {
            Drawable d = ((ImageView) gallery.getChildAt(i).findViewById(R.id.image_show_picture)).getDrawable();
            out.add(shadowOf(d).getCreatedFromResId() == R.drawable.empty_photo ? null : ((BitmapDrawable) d).getBitmap());
        }
        return out;
    }

    /** The tab's + (the first tab has a button of the same id). */
    private static View addButton(Activity menu) {
        // Looked up through the grid's parent so the + of this tab is found, not the first tab's.
        return ((View) menu.findViewById(R.id.gridView_shiJing).getParent()).findViewById(R.id.image_add);
    }

    /** Taps 上传 and returns the message of the popup it shows, closing it with its button. */
    private static String refusal(Activity report) {
        report.findViewById(R.id.textUpload).performClick();
        // Takes the latest popup of the application, so each call checks the popup that tap
        // opened, and closes it so the next tap shows a fresh one.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        String message = ((TextView) popup.getContentView().findViewById(R.id.tv_message)).getText().toString();
        popup.getContentView().findViewById(R.id.tv_btn_01).performClick();
        assertFalse(popup.isShowing());
        return message;
    }

    /** Taps the add cell of the report's pictures; the picker opens with its cells (camera, the device's pictures). */
    private static Activity openPicker(Activity report, final int cells) throws Exception {
        GridView pictures = (GridView) report.findViewById(R.id.gv_picture);
        // The add cell is always the grid's last item.
        int add = pictures.getAdapter().getCount() - 1;
        pictures.performItemClick(pictures.getChildAt(add), add, add);
        final Activity picker = Host.next();
        assertTrue(picker instanceof Picture_Video_Activity);
        final GridView gallery = (GridView) picker.findViewById(R.id.gv_show_picture);
        // Counts laid-out children; with 40 pictures only the 12 in view are counted.
        assertTrue(Host.waitUntil(() -> gallery.getChildCount() == cells));
        return picker;
    }

    /** Taps the camera cell; the camera writes its photo where asked and answers OK. */
    private static void takePhoto(Activity picker) throws Exception {
        GridView gallery = (GridView) picker.findViewById(R.id.gv_show_picture);
        gallery.getChildAt(0).performClick();
        // The camera is never started; the test reads the intent it was asked to launch and plays
        // the camera's part.
        ShadowActivity.IntentForResult camera = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the file behind the uri it was given
        Cursor row = picker.getContentResolver().query(output, new String[]{MediaStore.Images.Media.DATA},
                "_id=" + ContentUris.parseId(output), null, null);
        row.moveToFirst();
        try (OutputStream out = new FileOutputStream(row.getString(0))) {
            picture(out, 0);
        }
        // No data intent comes back, as with a camera that wrote to the output it was given.
        shadowOf(picker).receiveResult(camera.intent, Activity.RESULT_OK, null);
        Host.advance(500);
        assertTrue(picker.isFinishing());
    }

    /** The device: its media store with this many pictures (IMG_1 the oldest), and its camera folder. */
    private static void devicePictures(int count) throws Exception {
        // Routes the app's media queries under the MediaStore authority to MediaStoreProvider,
        // whose onCreate opens a new in-memory table.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        new File(Picture_Video_Activity.FILE_SAVEPATH).mkdirs();
        for (int i = 1; i <= count; i++) {
            File file = new File(Picture_Video_Activity.FILE_SAVEPATH, "IMG_" + i + ".jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                picture(out, i);
            }
            ContentValues row = new ContentValues();
            row.put(MediaStore.Images.Media.DATA, file.getPath());
            // Dates 1001 to 1000 + count: IMG_1 the oldest, the highest number the newest.
            row.put(MediaStore.Images.Media.DATE_MODIFIED, 1000 + i);
            RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        }
    }

    /** A small JPEG of one colour. */
    private static void picture(OutputStream out, int shade) throws Exception {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 48; y++) {
                // Each shade gives its own colour, so pictures can be told apart: shade 1 gives
                // 0x305070, shade 0, the camera's, gives 0x204060.
                image.setRGB(x, y, 0x204060 + shade * 0x101010);
            }
        }
        ImageIO.write(image, "jpg", out);
    }

    /** The device's media store: the pictures' rows, as the media scanner keeps them. */
    public static class MediaStoreProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database, so the rows last only as long as this
            // provider.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, date_modified INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The uri is ignored; every query reads the one images table.
            return db.query("images", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new row's id is appended to the uri it was inserted under, giving the content
            // uri the picker reads.
            return ContentUris.withAppendedId(uri, db.insert("images", null, values));
        }

        /** A scan (asked for a camera's file:// output at target 22): the file's row and its content uri. */
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            ContentValues row = new ContentValues();
            row.put(MediaStore.Images.Media.DATA, path);
            // Seconds since the epoch, far above the 1000 + i of devicePictures, so the scanned
            // photo sorts as the newest.
            row.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000);
            Bundle out = new Bundle();
            // The new row's content uri goes back under EXTRA_STREAM.
            out.putParcelable(Intent.EXTRA_STREAM, insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row));
            return out;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void cellsScrolledAwayAndBackKeepTheirPicturesThoughLoadsOnTheWayEndLater() throws Exception {
        // Forty pictures, more than fit: 12 cells are in view, the camera cell and eleven
        // pictures.
        devicePictures(40);
        addButton(DocumentListTest.menuTab(R.id.rb_tel)).performClick();
        final GridView gallery = (GridView) openPicker(Host.next(), 12).findViewById(R.id.gv_show_picture);
        // Waits until every cell in view has its own picture, not the placeholder.
        assertTrue(Host.waitUntil(() -> !shown(gallery).contains(null)));
        List<Bitmap> first = shown(gallery);
        // a slow device: the cells passed on the way down still load when the grid is back at the top
        loadsWait();
        // Held loads: the cells passed on the way down are reused on the way back, while their
        // earlier loads are still pending.
        Host.drag(gallery, 100, gallery.getHeight() - 10, 100, 10);
        Host.drag(gallery, 100, 10, 100, gallery.getHeight() - 10);
        loaded();
        assertEquals(0, gallery.getFirstVisiblePosition());
        // Back at the top, the late loads must not have put other pictures in the reused cells.
        assertEquals(first, shown(gallery));
    }
}
