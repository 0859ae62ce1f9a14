/*
 * Shows the page named by the "url" intent extra in a WebView, with a progress bar. A
 * WebChromeClient drives the progress bar and turns the page's alert() calls into native dialogs.
 * A WebViewClient keeps link navigation inside the same WebView and cancels loads that report an
 * SSL error. The WebView is destroyed in onDestroy, and the activity stays in
 * MainApplication.listAcitivity for its lifetime.
 */
package com.ixtavo.wuhan.activitys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.ixtavo.wuhan.MainApplication;
import com.ixtavo.wuhan.R;
import com.ixtavo.wuhan.base.BaseActivity;

/**
 * 加载网页
 */
public class WebDocumentActivity extends BaseActivity {

    private WebView web_documentView;

    private ProgressBar progressbar;

    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainApplication.listAcitivity.add(this);
        setContentView(R.layout.activity_web_document);
        fillView(findViewById(R.id.layout_bar));

        // Read before initView, which loads it as soon as the views are set up.
        url = getIntent().getStringExtra("url");

        initView();
    }

    private void initView() {

        web_documentView = (WebView) findViewById(R.id.web_documentView);
        progressbar = (ProgressBar) findViewById(R.id.down_pb);

        web_documentView.getSettings().setJavaScriptEnabled(true);
        web_documentView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        web_documentView.getSettings().setSupportZoom(true);
        web_documentView.getSettings().setBuiltInZoomControls(false);

        // A wide viewport with overview mode lays the page out at its own width and then scales it
        // to fit the screen.
        web_documentView.getSettings().setUseWideViewPort(true);
        web_documentView.getSettings().setLoadWithOverviewMode(true);

        // Pages are always fetched from the network, never from the WebView cache.
        web_documentView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // 设置setWebChromeClient对象
        web_documentView.setWebChromeClient(new ChromewebViewClient());
        web_documentView.setWebViewClient(new HelloWebViewClient());
        web_documentView.loadUrl(url);

    }

    private class ChromewebViewClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress runs from 0 to 100. The bar hides at 100, and any lower value shows it
            // again, so a new navigation brings it back.
            if (newProgress == 100) {
                progressbar.setVisibility(View.GONE);
            } else {
                if (progressbar.getVisibility() == View.GONE)
                    progressbar.setVisibility(View.VISIBLE);
                progressbar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

            // The alert text becomes the dialog message. The dialog cannot be dismissed by back or
            // by an outside touch, so the script waits until the button calls result.confirm().
            AlertDialog.Builder builder = new AlertDialog.Builder(WebDocumentActivity.this)
                    .setTitle("温馨提示：").setMessage(message)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    });

            builder.setCancelable(false);
            builder.create();
            // No dialog is shown once the activity is finishing.
            if (!isFinishing())
                builder.show();

            // Returning true tells the WebView that the alert is handled here, so it shows no
            // default dialog.
            return true;
        }
    }

    //Web视图
    private class HelloWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            System.out.println("@@@shouldOverrideUrlLoading--_url=" + url);
            // Loading the URL here and returning true keeps the navigation in this WebView rather
            // than letting the system handle the link.
            web_documentView.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling stops that load; this code shows no error page or prompt.
            handler.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (web_documentView != null) {
            web_documentView.destroy();
        }
        MainApplication.listAcitivity.remove(this);
        System.gc();
    }
}
