// Stand-in for the document viewer library (com.poqop.document): the document view. It shows the
// pages plainly, one blank white sheet per page (A4 shape, as wide as the view) with its number,
// scrolls through them, and sets the page whose sheet holds the middle of the view as the current
// page; the first page is current once the document is shown.
package com.poqop.document;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.poqop.document.models.CurrentPageModel;
import com.poqop.document.models.DecodingProgressModel;
import com.poqop.document.models.ZoomModel;

public class DocumentView extends ScrollView {
    private final CurrentPageModel currentPageModel;
    private final LinearLayout pages;
    private DecodeService decodeService;

    /**
     * The zoom and decoding-progress models are ignored in this stub, so pages never scale or
     * report progress, unlike VuDroid's DocumentView, which sizes its pages by the zoom model and
     * tracks page decoding through the progress model.
     */
    public DocumentView(Context context, ZoomModel zoomModel, DecodingProgressModel progressModel,
                        CurrentPageModel currentPageModel) {
        super(context);
        this.currentPageModel = currentPageModel;
        setBackgroundColor(Color.GRAY);
        pages = new LinearLayout(context);
        pages.setOrientation(LinearLayout.VERTICAL);
        addView(pages, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setDecodeService(DecodeService decodeService) {
        this.decodeService = decodeService;
    }

    public void showDocument() {
        pages.removeAllViews();
        int gap = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < decodeService.getPageCount(); i++) {
            TextView page = new PageView(getContext());
            page.setText(String.valueOf(i + 1));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(gap, gap, gap, gap);
            pages.addView(page, params);
        }
        currentPageModel.setCurrentPageIndex(0);
    }

    @Override
    protected void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
        super.onScrollChanged(left, top, oldLeft, oldTop);
        int middle = top + getHeight() / 2;
        for (int i = 0; i < pages.getChildCount(); i++) {
            View page = pages.getChildAt(i);
            if (page.getBottom() >= middle || i == pages.getChildCount() - 1) {
                currentPageModel.setCurrentPageIndex(i);
                return;
            }
        }
    }

    /** A blank sheet of A4 shape, as wide as it is allowed, with its page number. */
    private static class PageView extends TextView {
        PageView(Context context) {
            super(context);
            setBackgroundColor(Color.WHITE);
            setTextColor(Color.LTGRAY);
            setGravity(Gravity.CENTER);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int height = MeasureSpec.getSize(widthMeasureSpec) * 297 / 210;
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }
}
