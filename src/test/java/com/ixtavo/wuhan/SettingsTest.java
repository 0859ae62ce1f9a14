/*
 * Checks the settings and about screens and the update prompt the menu shows when it starts. Each
 * test calls Host.install first, which returns the Application whose "update" preferences the
 * update tests write before menu() launches, because the prompt depends on them. Intents for other
 * apps (dialer, installer, browser) are never run; started() takes the next one recorded on the
 * application and fails when there is none. menu() can be called several times in one test, and
 * each call launches a new menu.
 */
package com.ixtavo.wuhan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.config.ConfigUrl;
import com.ixtavo.wuhan.activitys.AboutUsActivity;
import com.ixtavo.wuhan.activitys.MenuFragmentActivity;
import com.ixtavo.wuhan.activitys.SettingActivity;
import com.ixtavo.wuhan.activitys.ShowPdfActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home's settings button (SettingActivity, AboutUsActivity) and the menu's update prompt (IsUpdataOrNot). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // as StartTest: one sandbox, so one stand-in server on its port
public class SettingsTest {

    /**
     * The screen fills the number and name from the server's app info, so the test waits until the
     * number is non-empty.
     */
    @Test
    public void settingsShowTheHotlineAndTextFromAppInfoAndATapDialsIt() throws Exception {
        Host.install();
        final Activity settings = openSettings(menu());
        final TextView tel = settings.findViewById(R.id.tv_tel);
        assertTrue(Host.waitUntil(() -> tel.getText().length() > 0));
        // the stand-in's appinfo.properties
        assertEquals("027-00012121", tel.getText().toString());
        assertEquals("武汉气象服务（测试替身服务器）", ((TextView) settings.findViewById(R.id.tv_name)).getText().toString());

        settings.findViewById(R.id.layout_tel).performClick();
        Intent dial = started();
        // Dialing uses ACTION_VIEW with a tel: URI, so the dialer opens without placing the call.
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals(Uri.parse("tel:027-00012121"), dial.getData());
    }

    @Test
    public void aboutUsShowsTheVersionNameAndOpensTheCopyrightPdf() throws Exception {
        Host.install();
        Activity settings = openSettings(menu());
        settings.findViewById(R.id.layout_gywm).performClick();
        Activity about = Host.next();
        assertTrue(about instanceof AboutUsActivity);
        assertEquals("1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());

        about.findViewById(R.id.tv_bqsm).performClick();
        final Activity pdf = Host.next();
        assertTrue(pdf instanceof ShowPdfActivity);
        // The about screen passes the PDF address to the viewer as the "url" extra.
        assertEquals("http://weather-api.example:10131/wuhanInterface/copyright.pdf", pdf.getIntent().getStringExtra("url"));
        assertEquals("版权声明", ((TextView) pdf.findViewById(R.id.tv_title)).getText().toString());
        final FrameLayout page = pdf.findViewById(R.id.showPdfLayout);
        // A child in showPdfLayout means the PDF was downloaded and shown.
        assertTrue(Host.waitUntil(() -> page.getChildCount() > 0));
        byte[] file = Files.readAllBytes(new File(MainApplication.AppPath, "copyright.pdf").toPath());
        assertEquals("%PDF", new String(file, 0, 4, "US-ASCII"));
    }

    @Test
    public void updateWithAnApkDownloadsItWithProgressAndHandsItToTheInstaller() throws Exception {
        Application app = Host.install();
        // A url ending in an apk makes the positive button download it; the last test shows
        // another url opening in the browser.
        storeUpdate(app, ConfigUrl.OUTSIDE_URL + "files/wuhan.apk");
        Activity menu = menu();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertEquals("是否更新软件?", shadowOf(prompt).getMessage().toString());

        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertFalse(prompt.isShowing());
        final Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        // ProgressDialog extends AlertDialog, so the AlertDialog shadow can give its message.
        assertEquals("下载中...", shadowOf((AlertDialog) progress).getMessage().toString());
        // The progress dialog closes when the download ends.
        assertTrue(Host.waitUntil(() -> !progress.isShowing()));

        Intent install = started();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(MainApplication.AppPath, "wuhan.apk");
        // The installer gets a file URI for AppPath/wuhan.apk with the apk MIME type.
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("Wuhan weather update (stand-in)", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
        // Unlike the browser case, the menu stays open after handing the file to the installer.
        assertFalse(menu.isFinishing());
    }

    @Test
    public void withoutStoredInfoNoPromptCancelClosesItAndAnotherUrlOpensInTheBrowser() throws Exception {
        Application app = Host.install();
        menu();
        // With no stored flag, the menu shows no prompt.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        String page = "http://weather-api.example:10131/update.html";
        storeUpdate(app, page);
        menu();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // Cancel only closes the prompt, so no activity is requested.
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.idle();
        assertFalse(prompt.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());

        Activity menu = menu();
        prompt = ShadowAlertDialog.getLatestAlertDialog();
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        Intent browser = started();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse(page), browser.getData());
        // Opening the browser also finishes the menu.
        assertTrue(menu.isFinishing());
    }

    /** The update info as the test's own call stores it (nothing in the app does). */
    private static void storeUpdate(Application app, String url) {
        // Stores the boolean "update" and the string "url" in the "update" file; commit writes
        // them synchronously, so the next launch reads them.
        app.getSharedPreferences("update", 0).edit().putBoolean("update", true).putString("url", url).commit();
    }

    /** Launch, the splash's 2 s, the menu. */
    private static Activity menu() throws Exception {
        Host.launch();
        Host.advance(2000);
        Activity menu = Host.next();
        assertTrue(menu instanceof MenuFragmentActivity);
        // Runs the menu's start-up work, such as showing the update prompt, before the caller
        // checks it.
        Host.idle();
        return menu;
    }

    private static Activity openSettings(Activity menu) throws Exception {
        menu.findViewById(R.id.image_setting).performClick();
        Activity settings = Host.next();
        assertTrue(settings instanceof SettingActivity);
        return settings;
    }

    /** The activity the app asked for last (not started: it is another app's). */
    private static Intent started() {
        // getNextStartedActivity also removes the intent from the queue, so each call sees the
        // next request.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(intent != null);
        return intent;
    }
}
