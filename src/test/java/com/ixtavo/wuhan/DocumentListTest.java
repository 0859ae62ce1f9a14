/*
 * Robolectric tests of the third tab's 气象科普 and 生活资讯 lists, and the shared helpers the other test
 * classes use: menu, menuTab and pull. menu installs and launches through Host and moves the clock
 * past the start screen; menuTab then opens a tab. firstPage opens a list from the products tab
 * and waits for its first page, which the tests then page, refresh and open as PDF or web
 * documents. Two tests take the server down, always bringing it back in a finally block.
 */
package com.ixtavo.wuhan;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtavo.wuhan.activitys.LiveListActivity;
import com.ixtavo.wuhan.activitys.ShowPdfActivity;
import com.ixtavo.wuhan.activitys.WebDocumentActivity;
import com.poqop.document.DocumentView;
import com.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 15: the third tab's 气象科普 and 生活资讯 lists, their pages, and the documents they open. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // as StartTest: one sandbox, so one stand-in server on its port
public class DocumentListTest {

    /** The menu, after the start. */
    static Activity menu() throws Exception {
        Host.install();
        Host.launch();
        // Two seconds on the clock take the start screen on to the menu, which Host.next returns.
        Host.advance(2000);
        return Host.next();
    }

    /** A tab of the menu, as the user reaches it. */
    static Activity menuTab(int tab) throws Exception {
        Activity menu = menu();
        menu.findViewById(tab).performClick();
        // Idling lets the tab build its content and send its first requests.
        Host.idle();
        return menu;
    }

    /** A finger pulling a view from one height to another and letting go; the looper does not run. */
    static void pull(View view, float fromY, float toY) {
        // Events are timed from the clock's uptime, 10 ms apart; from 10 to 250 each of the ten
        // moves goes 24 px. The looper is not run, so callers advance, idle or wait afterwards.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    /** The list a tile of the products tab opens, once its first page (5 items and the header) shows. */
    private static Activity firstPage(int tile) throws Exception {
        menuTab(R.id.rb_emergencies).findViewById(tile).performClick();
        final Activity list = Host.next();
        final ListView listView = ((PullToRefreshListView) list.findViewById(R.id.list_live_weather)).getRefreshableView();
        // getCount includes the header row, hence 1 + 5.
        assertTrue(Host.waitUntil(() -> listView.getCount() == 1 + 5));
        Host.idle();
        return list;
    }

    private static List<String> rows(Activity list) {
        // Texts of the list in view order, title then date for each item, so index 1 is the first
        // item's date.
        return Host.texts(list.findViewById(R.id.list_live_weather));
    }

    @Test
    public void scienceListPagesUntilEmptyAndOpensItsPdf() throws Exception {
        final Activity list = firstPage(R.id.layout_qxkp);
        assertTrue(list instanceof LiveListActivity);
        assertEquals("气象科普", ((TextView) list.findViewById(R.id.tv_title)).getText().toString());
        final ListView listView = ((PullToRefreshListView) list.findViewById(R.id.list_live_weather)).getRefreshableView();
        // newest first, each with its date
        assertEquals("寒潮与道路结冰", rows(list).get(0));
        assertEquals("发布时间：2025-01-10  09:00", rows(list).get(1));

        // scroll to the end and pull up: page 2 is empty
        View pull = list.findViewById(R.id.list_live_weather);
        Host.drag(pull, 100, pull.getHeight() - 10, 100, 10);
        // Lets the scroll settle with the list at its end, where a pull up loads the next page.
        Host.advance(1000);
        assertTrue(rows(list).contains("春季雷电防御知识"));
        // A 240 px pull upward from near the bottom.
        pull(pull, pull.getHeight() - 10, pull.getHeight() - 250);
        // page 2 is asked for; its answer closes the footer and adds nothing
        assertTrue(rows(list).contains("正在加载…"));
        assertTrue(Host.waitUntil(() -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(Host.waitUntil(() -> !rows(list).contains("正在加载…")));
        // The empty view stays hidden because the list still holds page 1.
        assertEquals(View.GONE, list.findViewById(R.id.tv_nodata).getVisibility());
        assertEquals(1 + 5, listView.getCount());

        // scroll back to the start and pull down: page 1 again, in place of the list (not after it)
        Host.drag(pull, 100, 10, 100, pull.getHeight() - 10);
        Host.advance(1000);
        // A 240 px pull down from the top reloads page 1.
        pull(pull, 10, 250);
        assertTrue(rows(list).contains("正在刷新…"));
        assertTrue(Host.waitUntil(() -> !rows(list).contains("正在刷新…")));
        Host.idle();
        // Still 1 + 5: page 1 replaced the list instead of being appended.
        assertEquals(1 + 5, listView.getCount());
        assertEquals("寒潮与道路结冰", rows(list).get(0));

        // a type-2 item opens its PDF
        listView.performItemClick(listView.getChildAt(1), 1, 1);
        final Activity pdf = Host.next();
        assertTrue(pdf instanceof ShowPdfActivity);
        assertEquals("寒潮与道路结冰", ((TextView) pdf.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(pdf.getIntent().getStringExtra("url").endsWith("/files/sci_K05.pdf"));
        final FrameLayout shown = (FrameLayout) pdf.findViewById(R.id.showPdfLayout);
        assertTrue(Host.waitUntil(() -> shown.getChildCount() == 1 && shown.getChildAt(0) instanceof DocumentView));
        assertEquals("[1, 2, 3]", Host.texts(shown).toString());
    }

    @Test
    public void lifeListOpensItsPageInTheWebView() throws Exception {
        final Activity list = firstPage(R.id.layout_shzx);
        assertEquals("生活资讯", ((TextView) list.findViewById(R.id.tv_title)).getText().toString());
        final ListView listView = ((PullToRefreshListView) list.findViewById(R.id.list_live_weather)).getRefreshableView();
        assertEquals("春运天气出行提示", rows(list).get(0));
        assertEquals("发布时间：2025-02-01  12:00", rows(list).get(1));

        // Child 2 is the second item, which opens in the web view.
        listView.performItemClick(listView.getChildAt(2), 2, 2);
        Activity web = Host.next();
        assertTrue(web instanceof WebDocumentActivity);
        WebView webView = (WebView) web.findViewById(R.id.web_documentView);
        assertTrue(shadowOf(webView).getLastLoadedUrl().endsWith("/files/life_L04.html"));
    }

    @Test
    public void listShowsNoDataWhenTheServerCannotBeReached() throws Exception {
        Activity menu = menuTab(R.id.rb_emergencies);
        // Taken down after the tab is reached, so only the list's own request fails.
        Host.serverDown();
        try {
            menu.findViewById(R.id.layout_qxkp).performClick();
            final Activity list = Host.next();
            assertTrue(Host.waitUntil(() -> list.findViewById(R.id.tv_nodata).getVisibility() == View.VISIBLE));
            ListView listView = ((PullToRefreshListView) list.findViewById(R.id.list_live_weather)).getRefreshableView();
            // Only the header row remains.
            assertEquals(1, listView.getCount());
        } finally {
            Host.serverUp();
        }
    }

    @Test
    public void pullDownWhileOfflineEmptiesTheList() throws Exception {
        final Activity list = firstPage(R.id.layout_qxkp);
        ListView listView = ((PullToRefreshListView) list.findViewById(R.id.list_live_weather)).getRefreshableView();
        Host.serverDown();
        try {
            // Pulling down offline; the failed reload must also clear the rows it already showed.
            pull(list.findViewById(R.id.list_live_weather), 10, 250);
            assertTrue(Host.waitUntil(() -> list.findViewById(R.id.tv_nodata).getVisibility() == View.VISIBLE));
            // no row is left whose document the list no longer holds
            assertEquals(1, listView.getCount());
        } finally {
            Host.serverUp();
        }
    }
}
