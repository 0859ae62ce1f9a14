/*
 * Robolectric tests of the fourth tab's report grid, driven through Host and DocumentListTest's
 * helpers against the local server. The first test slows the network once so page 1's answer
 * overlaps the tab's own refresh, checks that page 1 shows once with thumbnails and titles, then
 * pages up to the end. The second opens a report and checks its texts, its picture pager and
 * thumbnail strip moving together, and the full-size view opening at the same picture. The third
 * takes the server down and checks the toast and the empty view. titles reads the adapter's items,
 * and highlighted finds the one framed thumbnail.
 */
package com.ixtavo.wuhan;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.bean.ShiJingBean;
import com.ixtavo.wuhan.activitys.DisasterDetailsActivity;
import com.ixtavo.wuhan.activitys.ShowBigImageActivity;
import com.norvivia.httpsurface.VolleyQueue;
import com.pulltorefresh.PullToRefreshGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Issue 16: the fourth tab's report grid, and a report's details and pictures. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // as StartTest: one sandbox, so one stand-in server on its port
public class DisasterReportsTest {

    /**
     * Reads the adapter's items rather than the child views, so it counts every loaded report,
     * including those scrolled out of view.
     */
    private static List<String> titles(GridView grid) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            out.add(((ShiJingBean.DisasterListBean) grid.getAdapter().getItem(i)).getInfoTitle());
        }
        return out;
    }

    @Test
    public void gridShowsPageOneOnceThenPagesToTheEnd() throws Exception {
        final Activity menu = DocumentListTest.menu();
        // a slow network: 600 ms pass once page 1 is asked for, so the refresh 500 ms after opening comes first
        RequestQueue queue = VolleyQueue.getInstance(menu).getmRequestQueue();
        // The flag limits the clock jump to the first queued listDisasters request, so later
        // requests for page 2 or a refresh are not slowed.
        RequestQueue.RequestEventListener slow = new RequestQueue.RequestEventListener() {
            private boolean first = true;

            @Override
            public void onRequestEvent(Request<?> request, int event) {
                if (first && event == RequestQueue.RequestEvent.REQUEST_QUEUED && request.getUrl().contains("listDisasters")) {
                    first = false;
                    ShadowSystemClock.advanceBy(Duration.ofMillis(600));
                }
            }
        };
        // Added before the tab is opened and removed right after idling, so only the requests made
        // while the tab opens are seen.
        queue.addRequestEventListener(slow);
        menu.findViewById(R.id.rb_tel).performClick();
        Host.idle();
        queue.removeRequestEventListener(slow);
        final View pull = menu.findViewById(R.id.gridView_shiJing);
        final GridView grid = ((PullToRefreshGridView) pull).getRefreshableView();
        // Waits for items and for the refresh label to go, so the checks below see the grid after
        // the refresh has ended, not between two answers.
        assertTrue(Host.waitUntil(() -> grid.getAdapter().getCount() > 0 && !Host.texts(pull).contains("正在刷新…")));
        Thread.sleep(300); // time for a second answer, were page 1 asked for twice
        // Idling after the sleep lets the grid take in anything that arrived in the meantime.
        Host.idle();
        // page 1, once; each cell with its first picture and title
        assertEquals(6, titles(grid).size());
        // A set as large as the list means no title twice; page 1 appended a second time would
        // fail this check or the count of 6.
        assertEquals(6, new HashSet<>(titles(grid)).size());
        // getChildAt takes a view index, which equals the adapter position only while the grid
        // still shows its first item at the top.
        View cell = grid.getChildAt(titles(grid).indexOf("新洲油菜花开"));
        final ImageView thumbnail = (ImageView) cell.findViewById(R.id.imgItemShiJing);
        assertTrue(Host.waitUntil(() -> thumbnail.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth() == 120)); // the server's thumbnail
        assertEquals("新洲油菜花开", ((TextView) cell.findViewById(R.id.textTitleItemSJ)).getText().toString());

        // scroll to the end and pull up: page 2 brings the rest, the oldest last; then pulling up stops
        Host.drag(pull, 100, pull.getHeight() - 10, 100, 10);
        // Lets the scroll settle so the pull below starts with the grid at its end, where pulling
        // up loads more.
        Host.advance(1000);
        DocumentListTest.pull(pull, pull.getHeight() - 10, pull.getHeight() - 250);
        assertTrue(Host.texts(pull).contains("正在加载…"));
        assertTrue(Host.waitUntil(() -> !Host.texts(pull).contains("正在加载…")));
        Host.idle();
        int total = titles(grid).size();
        // Page 2 must add at least two reports; the set check below also catches a report that
        // appears on both pages.
        assertTrue(total >= 8);
        assertEquals(total, new HashSet<>(titles(grid)).size());
        assertEquals("江汉路雨后街景", titles(grid).get(total - 1));
        // The same drag and pull once more: with no label shown, no further page is requested
        // after the last one.
        Host.drag(pull, 100, pull.getHeight() - 10, 100, 10);
        Host.advance(1000);
        DocumentListTest.pull(pull, pull.getHeight() - 10, pull.getHeight() - 250);
        assertFalse(Host.texts(pull).contains("正在加载…"));
    }

    @Test
    public void reportShowsItsTextsAndPicturesThatFollowEachOther() throws Exception {
        Activity menu = DocumentListTest.menuTab(R.id.rb_tel);
        final GridView grid = ((PullToRefreshGridView) menu.findViewById(R.id.gridView_shiJing)).getRefreshableView();
        assertTrue(Host.waitUntil(() -> titles(grid).contains("新洲油菜花开")));
        // a report with three pictures: its texts (the phone masked), a pager and thumbnails that follow each other
        int at = titles(grid).indexOf("新洲油菜花开");
        // Clicks by position with a null view; the id passed is the position as well.
        grid.performItemClick(null, at, at);
        final Activity details = Host.next();
        assertTrue(details instanceof DisasterDetailsActivity);
        // The texts come in layout order: back button, title, place, time, phone with its middle
        // four digits masked, then the description.
        assertEquals("[返回, 新洲油菜花开, 地点：湖北省武汉市新洲区问津书院, 时间：2025-03-21 12:10:00, 电话：138****0007, 描述：, "
                + "        气温回升，油菜花进入盛花期。]", Host.texts(details.getWindow().getDecorView()).toString());
        final ViewPager pager = (ViewPager) details.findViewById(R.id.vp_image);
        final GridView thumbs = (GridView) details.findViewById(R.id.gridView_details);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, thumbs.getAdapter().getCount());
        // Gives the strip time to frame the first thumbnail.
        Host.advance(100);
        assertEquals(0, highlighted(thumbs));
        // A right-to-left drag across the pager moves it one page on, and the strip's frame must
        // follow.
        Host.drag(pager, pager.getWidth() - 10, 20, 10, 20);
        Host.advance(1000);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, highlighted(thumbs));
        // The other direction: a tapped thumbnail moves the pager.
        thumbs.performItemClick(thumbs.getChildAt(2), 2, 2);
        Host.advance(1000);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(2, highlighted(thumbs));

        // the picture in view opens full size at that picture
        pager.findViewWithTag(2).performClick();
        final Activity big = Host.next();
        assertTrue(big instanceof ShowBigImageActivity);
        final ViewPager bigPager = (ViewPager) big.findViewById(R.id.vp_image);
        assertEquals(3, bigPager.getAdapter().getCount());
        assertEquals(2, bigPager.getCurrentItem());
        assertTrue(Host.texts(big.getWindow().getDecorView()).contains("查看大图"));
        Fragment inView = null;
        // Only the pager's current page has its menu visible, so the loop leaves inView as that
        // fragment; with none it stays null and the next line fails.
        for (Fragment page : ((FragmentActivity) big).getSupportFragmentManager().getFragments()) {
            if (page.isMenuVisible()) {
                inView = page;
            }
        }
        // The url argument names the third picture, so position 2 was carried into the full-size
        // view.
        assertTrue(inView.getArguments().getString("url").endsWith("/files/report_R07_3_b.png"));
        final View loading = inView.getView().findViewById(R.id.loading);
        assertTrue(Host.waitUntil(() -> loading.getVisibility() == View.GONE));
    }

    @Test
    public void gridTellsOfANetworkFailure() throws Exception {
        Activity menu = DocumentListTest.menu();
        // Taken down after the menu is reached, so only the grid's request fails; the finally
        // brings it back for the other tests that share it.
        Host.serverDown();
        try {
            menu.findViewById(R.id.rb_tel).performClick();
            Host.idle();
            View pull = menu.findViewById(R.id.gridView_shiJing);
            // The empty view is a sibling of the grid, so it is looked up through the grid's
            // parent.
            final View noData = ((View) pull.getParent()).findViewById(R.id.tv_nodata);
            assertTrue(Host.waitUntil(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast())));
            assertEquals(View.VISIBLE, noData.getVisibility());
            // The failed request leaves the adapter empty rather than keeping old items.
            assertEquals(0, ((PullToRefreshGridView) pull).getRefreshableView().getAdapter().getCount());
        } finally {
            Host.serverUp();
        }
    }

    /** The thumbnail framed in the main colour. */
    private static int highlighted(GridView thumbs) {
        // -1 means no thumbnail is framed; the inner assert fails if two are. Only the children in
        // view are checked, and their index equals the picture's position while the strip starts
        // at its first item.
        int found = -1;
        for (int i = 0; i < thumbs.getChildCount(); i++) {
            View image = thumbs.getChildAt(i).findViewById(R.id.imgItemDisasterDetails);
            if (image.getBackground() instanceof ColorDrawable
                    && ((ColorDrawable) image.getBackground()).getColor() == 0xFF1E78C8) {
                assertEquals(-1, found);
                found = i;
            }
        }
        return found;
    }
}
