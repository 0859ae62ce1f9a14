/*
 * Drives the app from a cold start under Robolectric. The launch screen must hand over to the menu
 * after two seconds of simulated time and close itself. The menu must then show its live-data
 * heading, the located city first and a forecast page per saved city.
 */
package com.ixtavo.wuhan;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.ixtavo.wuhan.activitys.LaunchActivity;
import com.ixtavo.wuhan.activitys.MenuFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The start: the launcher's activity, then after its 2 seconds the menu with the saved cities' forecasts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void startsOnTheForecastOfTheSavedAndLocatedCities() throws Exception {
        Host.install();
        Activity launch = Host.launch();
        assertTrue(launch instanceof LaunchActivity);
        // Two simulated seconds let the launch screen's delayed switch run, so the next activity
        // started has to be the menu.
        Host.advance(2000);
        final Activity menu = Host.next();
        assertTrue(menu instanceof MenuFragmentActivity);
        assertTrue(launch.isFinishing());
        Host.waitUntil(() -> Host.texts(menu.getWindow().getDecorView()).toString().contains("实况数据"));
        // The wait for 实况数据 shows the menu has drawn its first content; the extra three seconds
        // give the rest time to fill in before the texts are read once.
        Host.advance(3000);
        List<String> texts = Host.texts(menu.getWindow().getDecorView());
        System.out.println("On screen: " + texts);
        // the located city (the location stand-in's 洪山区) was saved and comes first, before 武汉
        assertEquals("洪山", ((TextView) menu.findViewById(R.id.tv_cityName)).getText().toString());
        // Two pages are expected: one for the located city and one for 武汉.
        assertEquals(2, ((ViewPager) menu.findViewById(R.id.vp_weather)).getAdapter().getCount());
        assertTrue(texts.contains("天气预报"));
        System.out.println("Screenshot: " + Host.screenshot(menu, "start"));
    }
}
