/*
 * Shows a PDF whose URL comes in the intent, keeping a local copy under MainApplication.AppPath
 * named after the URL's last path segment. If that copy exists it opens at once; otherwise a
 * download is queued on the shared RequestFileThread, which reports back through requestFile, and
 * the handler opens the file on the UI thread. initPdfView must run before showPdfView, because
 * showPdfView opens through decodeService and attaches documentView. Page changes show a centered
 * "page/count" toast.
 */
package com.ixtavo.wuhan.activitys;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.ixtavo.wuhan.MainApplication;
import com.ixtavo.wuhan.R;
import com.ixtavo.wuhan.base.BaseActivity2;
import com.poqop.document.DecodeService;
import com.poqop.document.DecodeServiceBase;
import com.poqop.document.DocumentView;
import com.poqop.document.events.CurrentPageListener;
import com.poqop.document.models.CurrentPageModel;
import com.poqop.document.models.DecodingProgressModel;
import com.poqop.document.models.ZoomModel;
import com.tools.Tools;
import com.norvivia.httpsurface.RequestFileThread;

import java.io.File;

import org.vudroid.pdfdroid.codec.PdfContext;

public class ShowPdfActivity extends BaseActivity2 implements RequestFileThread.RequestFileListener,
        CurrentPageListener {
    private DocumentView documentView;
    private CurrentPageModel currentPageModel;
    private FrameLayout showPdfLayout = null;
    private String time, title;
    private Toast pageNumberToast;
    private DecodeService decodeService;
    private Context context;
    // PDF路径
    private String pdfPath = "";
    private String pdfUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainApplication.listAcitivity.add(this);
        setContentView(R.layout.activity_show_pdf);
        fillView(findViewById(R.id.layout_bar));
        context = this;
        initView();

    }

    private void initView() {

        // A non-empty pdf_title wins for the bar title; otherwise the plain title extra is used,
        // passed through Tools.getString.
        title = getIntent().getStringExtra("pdf_title");
        time = getIntent().getStringExtra("time");
        if (!TextUtils.isEmpty(title)) {
            setTitleText(title, null);
        } else {
            setTitleText(Tools.getString(getIntent().getStringExtra("title")), null);
        }

        setBack();
        pdfUrl = getIntent().getStringExtra("url");
        pdfPath = MainApplication.AppPath + "/"
                + pdfUrl.substring(pdfUrl.lastIndexOf("/"));
        showPdfLayout = (FrameLayout) findViewById(R.id.showPdfLayout);
        // Builds the decoder and view before the existence check, since the branch below may open
        // the file right away.
        initPdfView();
        File file = new File(pdfPath);
        File dir = new File(MainApplication.AppPath);
        // mkdir creates only this last directory level, so the download has a folder to write
        // into.
        if (!dir.exists()) {
            dir.mkdir();
        }
        if (file.exists()) {
            // 加载PDF
            showPdfView(showPdfLayout, pdfPath);
        } else {
            updateData();
        }
        // The download thread is a singleton holding one listener, so the screen registered last
        // receives every result.
        RequestFileThread.getInstance().setRequestFileListener(this);

    }

    /**
     * Queues a download that names the local target path and the URL converted by
     * Tools.transition, and starts the shared thread only if it is not already running.
     */
    public void updateData() {
        Bundle mBundle = new Bundle();
        mBundle.putString("FILE_PATH", pdfPath);

        mBundle.putString("FILE_URL", Tools.transition(pdfUrl));
        RequestFileThread.getInstance().addFile(mBundle);
        RequestFileThread.getInstance().setContext(this);

        if (!RequestFileThread.getInstance().isAlive()) {
            RequestFileThread.getInstance().start();
        }
    }

    /**
     * Does nothing when the file is missing. If opening or showing throws, the file is deleted so
     * the next visit downloads it again.
     */
    private void showPdfView(final FrameLayout showPdfLayout,
                             final String pdfPath) {
        final File file = new File(pdfPath);
        if (file.exists()) {
            try {
                Uri uri = Uri.fromFile(file);
                decodeService.open(uri);
                // Clears the container first so it never holds more than one document view.
                showPdfLayout.removeAllViews();
                showPdfLayout.addView(documentView);
                showPdfLayout.invalidate();

                documentView.showDocument();
            } catch (Exception e) {
                file.delete();
                Toast.makeText(ShowPdfActivity.this,
                        "加载失败", Toast.LENGTH_SHORT).show();
            }
        }
    }



    private void initPdfView() {
        decodeService = new DecodeServiceBase(new PdfContext());
        ZoomModel zoomModel = new ZoomModel();
        DecodingProgressModel progressModel = new DecodingProgressModel();
        progressModel.addEventListener(this);
        currentPageModel = new CurrentPageModel();
        currentPageModel.addEventListener(this);
        documentView = new DocumentView(this, zoomModel, progressModel,
                currentPageModel);
        zoomModel.addEventListener(documentView);
        documentView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        decodeService.setContentResolver(getContentResolver());
        decodeService.setContainerView(documentView);
        documentView.setDecodeService(decodeService);
    }

    @Override
    public void requestFile(Message msg) {
        // Called from the download thread, so the message is passed to the handler, which runs on
        // the UI thread that created it.
        handler.sendMessage(msg);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle mBundle = msg.getData();
            if (mBundle != null) {
                // The result code comes from the bundle, and a missing ACTION_RESULT becomes -1,
                // which is handled as a failure.
                msg.what = mBundle.getInt("ACTION_RESULT", -1);
                if (msg.what == RequestFileThread.ACTION_OK) {
                    String path = mBundle.getString("FILE_PATH");
                    // Only a download whose target is this screen's file is shown; results for
                    // other queued files are ignored.
                    if (path.equals(pdfPath)) {
                        // Builds a fresh decoder and view for the downloaded file before showing
                        // it.
                        initPdfView();
                        showPdfView(showPdfLayout, path);
                    }
                } else {
                    Toast.makeText(ShowPdfActivity.this, "加载失败",
                            Toast.LENGTH_SHORT).show();
                }
            }
        }

    };

    @Override
    public void currentPageChanged(int pageIndex) {
        // pageIndex is zero-based, so index 0 of a 12-page document shows "1/12".
        String pageText = (pageIndex + 1) + "/" + decodeService.getPageCount();
        // Reuses one toast, so quick page turns update its text instead of stacking toasts.
        if (pageNumberToast != null) {
            pageNumberToast.setText(pageText);
        } else {
            pageNumberToast = Toast.makeText(this, pageText, Toast.LENGTH_SHORT);
        }
        pageNumberToast.setGravity(Gravity.CENTER, 0, 0);
        pageNumberToast.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainApplication.listAcitivity.remove(this);
        // The download thread outlives this screen, so it is left holding neither it nor its views.
        if (RequestFileThread.getInstance().getRequestFileListener() == this) {
            RequestFileThread.getInstance().setRequestFileListener(null);
            RequestFileThread.getInstance().setContext(null);
        }
        // Drops pending download results so none touch the views after destroy.
        handler.removeCallbacksAndMessages(null);
        // 强制清理出收回资源
        System.gc();
    }
}
