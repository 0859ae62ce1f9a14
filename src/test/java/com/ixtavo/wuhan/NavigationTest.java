/*
 * Checks navigation from the menu: the slide animations, the three ways a pushed screen closes
 * (swipe right, back button, back key), SwipeBackLayout's edge and distance thresholds, tab
 * switching that keeps fragments, and the two-press exit. Each test starts with menu(), which
 * launches the app, waits out the splash and waits for the first city's answer. Each pushed screen
 * is then taken with Host.next in the order it was started. assertSlide reads the pending
 * transition that Robolectric records for an activity, so it is checked right after the call that
 * set it. The @After method resets the real-draw flag that one test turns on.
 */
package com.ixtavo.wuhan;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ixtavo.wuhan.activitys.AboutUsActivity;
import com.ixtavo.wuhan.activitys.SettingActivity;
import com.ixtavo.wuhan.activitys.ShowBigImageActivity;
import com.ixtavo.wuhan.fargments.Tqsj_Fragment;
import com.ixtavo.wuhan.fargments.Tqyb_Fragment;
import com.pulltorefresh.PullToRefreshGridView;
import com.views.SwipeBackLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 17: swipe-back and back with the slide animations on the base screens; the menu's tabs and its exit. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NavigationTest {

    /** The window drawing set by a test ends with it (the sandbox is shared with the other tests). */
    @After
    public void noFrames() {
        // Without this reset, later tests in the same sandbox would also run full draw traversals.
        ShadowView.setUseRealDrawTraversals(false);
    }

    @Test
    public void screensOnBothBasesCloseWithASwipeToTheRightAndWithTheirBackButtons() throws Exception {
        FragmentActivity menu = menu();
        // BaseActivity screens: 设置 slides in over the menu, and closes with a swipe to the right
        menu.findViewById(R.id.image_setting).performClick();
        // The slide-in is pending on the menu, the activity that started the screen.
        assertSlide(menu, R.anim.base_slide_right_in, R.anim.base_slide_remain);
        Activity setting = Host.next();
        assertTrue(setting instanceof SettingActivity);
        // Starts 5 px from the left edge and covers 0.6 of the screen width.
        Host.swipeRight(setting, 5, 0.6f);
        assertClosed(setting);
        // 关于我们 closes with its back button, 设置 with the back key
        menu.findViewById(R.id.image_setting).performClick();
        setting = Host.next();
        setting.findViewById(R.id.layout_gywm).performClick();
        assertSlide(setting, R.anim.base_slide_right_in, R.anim.base_slide_remain);
        Activity about = Host.next();
        assertTrue(about instanceof AboutUsActivity);
        about.findViewById(R.id.image_back).performClick();
        assertClosed(about);
        // onBackPressed takes the same path as the back key.
        setting.onBackPressed();
        assertClosed(setting);

        // the BaseFragmentActivity screen: a report's picture in 天气实景 opens the big picture
        menu.findViewById(R.id.rb_tel).performClick();
        Host.idle();
        final AdapterView<?> grid = ((PullToRefreshGridView) menu.findViewById(R.id.gridView_shiJing)).getRefreshableView();
        // Waits until the report grid has received its answer and has rows to tap.
        assertTrue(Host.waitUntil(() -> grid.getChildCount() > 0));
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Activity details = Host.next();
        // The details pager's first page holds the picture; tapping it three times covers swipe,
        // back button and back key on a BaseFragmentActivity screen.
        View picture = ((ViewPager) details.findViewById(R.id.vp_image)).getChildAt(0);
        picture.performClick();
        Activity big = Host.next();
        assertTrue(big instanceof ShowBigImageActivity);
        Host.swipeRight(big, 5, 0.6f);
        assertClosed(big);
        picture.performClick();
        big = Host.next();
        big.findViewById(R.id.image_back).performClick();
        assertClosed(big);
        picture.performClick();
        big = Host.next();
        big.onBackPressed();
        assertClosed(big);
    }

    @Test
    public void onlyASwipeFromTheLeftEdgePastAThirdCloses() throws Exception {
        FragmentActivity menu = menu();
        // Real draw traversals are needed for the scroll back to 0 to run.
        ShadowView.setUseRealDrawTraversals(true); // the screen is drawn, so the content slides back
        menu.findViewById(R.id.image_setting).performClick();
        Activity setting = Host.next();
        SwipeBackLayout swipeBack = null;
        ViewGroup decor = (ViewGroup) setting.getWindow().getDecorView();
        // Looks for the SwipeBackLayout among the decor's direct children; if there are several,
        // the last one wins.
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof SwipeBackLayout) {
                swipeBack = (SwipeBackLayout) decor.getChildAt(i);
            }
        }
        assertNotNull(swipeBack);
        // from the edge but short of a third: the screen slides back
        Host.swipeRight(setting, 5, 0.3f);
        // The 1000 ms let the slide back finish before scrollX is read.
        Host.advance(1000);
        assertFalse(setting.isFinishing());
        assertEquals(0, swipeBack.getScrollX());
        // past a third, but from further than 30dp in
        float density = setting.getResources().getDisplayMetrics().density;
        // 32 dp in lies outside the 30 dp edge, so even a 0.9 swipe is ignored; 28 dp lies inside
        // and closes.
        Host.swipeRight(setting, 32 * density, 0.9f);
        Host.advance(1000);
        assertFalse(setting.isFinishing());
        assertEquals(0, swipeBack.getScrollX());
        Host.swipeRight(setting, 28 * density, 0.9f);
        // No time is advanced, because releasing past a third finishes the screen at once.
        assertTrue(setting.isFinishing());
    }

    @Test
    public void theMenuTabsKeepTheirStateWhenSwitched() throws Exception {
        FragmentActivity menu = menu();
        ViewPager cities = (ViewPager) menu.findViewById(R.id.vp_weather);
        // A right-to-left drag moves the city pager forward one page, checked later as current
        // item 1.
        Host.drag(cities, cities.getWidth() * 0.9f, 100, cities.getWidth() * 0.1f, 100);
        assertEquals("武汉", Host.texts(menu.findViewById(R.id.tv_cityName)).get(0));
        Fragment weather = tab(menu, Tqyb_Fragment.class);
        View weatherView = weather.getView();

        menu.findViewById(R.id.rb_tel).performClick();
        Host.idle();
        Fragment reports = tab(menu, Tqsj_Fragment.class);
        // Switching tabs hides the other fragment instead of replacing it.
        assertTrue(weather.isHidden());
        assertFalse(reports.isHidden());
        final AdapterView<?> grid = ((PullToRefreshGridView) menu.findViewById(R.id.gridView_shiJing)).getRefreshableView();
        assertTrue(Host.waitUntil(() -> grid.getCount() > 0));
        int reportCount = grid.getCount();

        menu.findViewById(R.id.rb_weather).performClick();
        Host.idle();
        // The same fragment and root view show the weather tab was shown again, not rebuilt; the
        // page and city name show its state survived.
        assertSame(weather, tab(menu, Tqyb_Fragment.class));
        assertSame(weatherView, weather.getView());
        assertFalse(weather.isHidden());
        assertTrue(reports.isHidden());
        assertEquals(1, cities.getCurrentItem());
        assertEquals("武汉", Host.texts(menu.findViewById(R.id.tv_cityName)).get(0));

        menu.findViewById(R.id.rb_tel).performClick();
        Host.idle();
        assertSame(reports, tab(menu, Tqsj_Fragment.class));
        // The same grid with the same count shows the reports tab kept its loaded list.
        assertSame(grid, ((PullToRefreshGridView) menu.findViewById(R.id.gridView_shiJing)).getRefreshableView());
        assertEquals(reportCount, grid.getCount());
        // After all the switching, only the two tab fragments exist.
        assertEquals(2, menu.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void oneBackAsksForASecondWhichWithinTwoSecondsFinishesEveryScreen() throws Exception {
        FragmentActivity menu = menu();
        // Clears earlier toasts so the check sees only this press's prompt.
        ShadowToast.reset();
        back(menu);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(menu.isFinishing());
        // after 2 seconds the next back only asks again
        Host.advance(2100);
        ShadowToast.reset();
        back(menu);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(menu.isFinishing());
        // 1500 ms stays inside the window started by the last press.
        Host.advance(1500);
        // Copied before the exit press, because the exit empties MainApplication.listAcitivity.
        List<Activity> open = new ArrayList<>(MainApplication.listAcitivity);
        assertTrue(open.contains(menu));
        back(menu);
        for (Activity activity : open) {
            assertTrue(activity + " finishing", activity.isFinishing());
        }
        assertTrue(MainApplication.listAcitivity.isEmpty());
    }

    /** From the start to the menu, once its first city page has its answer. */
    private static FragmentActivity menu() throws Exception {
        Host.install();
        Host.launch();
        Host.advance(2000);
        final FragmentActivity menu = (FragmentActivity) Host.next();
        // The first city page is loaded once the decor's texts contain the air-quality label.
        assertTrue(Host.waitUntil(() -> Host.texts(menu.getWindow().getDecorView()).toString().contains("空气质量")));
        return menu;
    }

    private static Fragment tab(FragmentActivity menu, Class<? extends Fragment> type) {
        // Returns the first fragment of the type; the AssertionError below fails the test when the
        // tab was never added.
        for (Fragment fragment : menu.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        throw new AssertionError("no tab " + type);
    }

    /** The back key, pressed and released. */
    private static void back(Activity activity) {
        // Down and then up, so whichever event the screen handles sees a whole press.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Runs the resulting toast or finishing before the caller checks it.
        Host.idle();
    }

    private static void assertClosed(Activity activity) {
        assertTrue(activity.isFinishing());
        // A closing screen sets no enter animation (0) and slides out to the right.
        assertSlide(activity, 0, R.anim.base_slide_right_out);
    }

    private static void assertSlide(Activity activity, int enter, int exit) {
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(enter, shadow.getPendingTransitionEnterAnimationResourceId());
        assertEquals(exit, shadow.getPendingTransitionExitAnimationResourceId());
    }
}
