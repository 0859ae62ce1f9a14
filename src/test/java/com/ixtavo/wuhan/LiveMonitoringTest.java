/*
 * Drives the live-monitoring tab against the server the app itself calls, and compares each screen
 * with an answer the test fetches itself from the same ConfigUrl endpoint. Screens are reached
 * through liveTab, which goes through the splash and menu, or through station, which opens the
 * curve screen directly. Marker checks rebuild each station's label with the layout and scale the
 * map uses and compare pixels, so a change to item_skjc_gis shows up on both sides. UNITS and KEYS
 * are indexed by the element flag, which is also the radio position on the map screen. The screens
 * fill in asynchronously, so every check waits with Host.waitUntil or waitIdle.
 */
package com.ixtavo.wuhan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.Marker;
import com.bean.LiveForecastBean;
import com.config.ConfigUrl;
import com.google.gson.Gson;
import com.ixtavo.wuhan.activitys.LD_Activity;
import com.ixtavo.wuhan.activitys.LiveStationActivity;
import com.ixtavo.wuhan.activitys.Skjc_Activity;
import com.tools.Tools;
import com.views.LiveTrendView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tab 1, live monitoring: the station map of each element, a station's curve, and the radar loop. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveMonitoringTest {

    /**
     * Unit suffix for each flag in radio order (0 rain, 1 temperature, 2 humidity, 3 wind, 4
     * pressure). It must stay parallel to KEYS and to the tile order in the first test.
     */
    private static final String[] UNITS = {"mm/h", "℃", "%", "m/s", "hPa"};
    /**
     * Field of a station in the map answer that holds the value for each flag; for flag 3
     * assertMarkers also puts wind_direction_cn in front of it.
     */
    private static final String[] KEYS = {"rain", "temp", "humidity", "wind", "press"};

    /** The menu after the splash, on its second tab (实况监测). */
    private static Activity liveTab() throws Exception {
        Host.install();
        Host.launch();
        // Lets the splash's 2 s pass so that Host.next finds the menu it starts.
        Host.advance(2000);
        Activity menu = Host.next();
        // rb_law is the radio of the second tab, which holds the element tiles and the radar tile.
        menu.findViewById(R.id.rb_law).performClick();
        // Runs the tab switch's pending work before the caller looks up tiles in it.
        Host.idle();
        return menu;
    }

    /** The server's JSON answer to the URL, POSTed with the form, or fetched with GET when form is null. */
    static String fetch(String url, String form) throws Exception {
        // The request is made outside the app, so the expected values come from the same server
        // answer the screen received.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Any non-null form, even the empty one the GIS call passes, turns this into a POST; null
        // keeps the default GET.
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Reads the whole body as UTF-8; an error status makes getInputStream throw, which fails
        // the calling test.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The marker label of one station as the map draws it: name over value (layout item_skjc_gis). */
    private static Bitmap label(Activity map, String name, String value) {
        // Built the way the map builds its marker icons, so sameAs can compare the two pixel for
        // pixel; the 0.7 scale must match the map's.
        View view = map.getLayoutInflater().inflate(R.layout.item_skjc_gis, null);
        ((TextView) view.findViewById(R.id.tv_station)).setText(name);
        ((TextView) view.findViewById(R.id.tv_content)).setText(value);
        return Tools.getViewDrawableBitmap(view, 0.7f);
    }

    /** Checks one marker per station, in the answer's order, labelled with the element of the flag. */
    private static void assertMarkers(Activity map, ViewGroup mapView, JSONArray stations, int flag) throws Exception {
        // Each marker is an ImageView child of mapView with its Marker as the tag, so child i must
        // be station i.
        assertEquals(stations.length(), mapView.getChildCount());
        for (int i = 0; i < stations.length(); i++) {
            JSONObject s = stations.getJSONObject(i);
            ImageView view = (ImageView) mapView.getChildAt(i);
            Marker marker = (Marker) view.getTag();
            // The name and flag in the marker's extra info tie the icon to its station and
            // element.
            assertEquals(s.getString("name"), marker.getExtraInfo().getString("name"));
            assertEquals(flag, marker.getExtraInfo().getInt("flag"));
            // Example: flag 1 with temp 21 gives "21℃"; flag 3 puts the direction text before the
            // wind value and "m/s".
            String value = (flag == 3 ? s.getString("wind_direction_cn") : "") + s.getString(KEYS[flag]) + UNITS[flag];
            // sameAs compares size, config and pixels, so a different text, font or scale fails,
            // with the station and value as the message.
            assertTrue(s.getString("name") + " " + value, label(map, s.getString("name"), value)
                    .sameAs(((BitmapDrawable) view.getDrawable()).getBitmap()));
        }
    }

    /**
     * Opens all five element tiles and keeps the temperature map, then checks element switching,
     * refresh and a marker tap on it.
     */
    @Test
    public void eachElementTileOpensTheStationMapAndAMarkerOpensTheStationCurve() throws Exception {
        Activity menu = liveTab();
        int[] tiles = {R.id.layout_rain, R.id.layout_temp, R.id.layout_humidity, R.id.layout_wind, R.id.layout_pressure};
        Activity map = null;
        // flag is also the index of the radio that each tile's map screen must open with checked.
        for (int flag = 0; flag < tiles.length; flag++) {
            menu.findViewById(tiles[flag]).performClick();
            Activity opened = Host.next();
            assertTrue(opened instanceof Skjc_Activity);
            RadioGroup radios = (RadioGroup) opened.findViewById(R.id.radioGroup);
            assertTrue(((RadioButton) radios.getChildAt(flag)).isChecked());
            if (flag == 1) {
                map = opened;
            }
        }
        // the temperature map: one marker per station of stationSK, its name over its temperature
        final ViewGroup mapView = (ViewGroup) map.findViewById(R.id.mapView);
        // The empty form makes this a POST; the data array of the answer is the expected station
        // list, in order.
        JSONArray stations = new JSONObject(fetch(ConfigUrl.getGisSKURL(), "")).getJSONArray("data");
        // Waits for the map's own request to be drawn; assertMarkers with flag 1 then expects
        // temperature labels.
        assertTrue(Host.waitUntil(() -> mapView.getChildCount() == stations.length()));
        assertMarkers(map, mapView, stations, 1);

        // another element: the same answer redrawn, without asking the server (no new loading dialog);
        // switched on quickly (humidity, then wind), only the last element's markers stay
        Dialog loading = ShadowDialog.getLatestDialog();
        ((RadioGroup) map.findViewById(R.id.radioGroup)).getChildAt(2).performClick();
        ((RadioGroup) map.findViewById(R.id.radioGroup)).getChildAt(3).performClick();
        // The humidity markers already have the right count, hence the sleep and idle before
        // checking that the flag 3 labels are the ones left.
        assertTrue(Host.waitUntil(() -> mapView.getChildCount() == stations.length()));
        Thread.sleep(500); // time for the humidity markers to be built as well
        Host.idle();
        assertMarkers(map, mapView, stations, 3);
        // The same latest dialog shows that switching elements opened no loading dialog.
        assertSame(loading, ShadowDialog.getLatestDialog());

        // refresh: asks again and draws the new answer for the element chosen
        final View before = mapView.getChildAt(0);
        // Refresh keeps the element chosen last, wind, so the markers are checked with flag 3
        // again.
        map.findViewById(R.id.image_refresh).performClick();
        // A new latest dialog shows that the refresh started a request.
        assertNotSame(loading, ShadowDialog.getLatestDialog());
        // Waits for a new first child as well as the count, because the old markers already have
        // the right count.
        assertTrue(Host.waitUntil(() -> mapView.getChildCount() == stations.length() && mapView.getChildAt(0) != before));
        assertMarkers(map, mapView, stations, 3);

        // a marker tap: that station's last 24 hours of wind
        int k = 7;
        // Station 7 is an arbitrary pick, so the answer must hold at least eight stations.
        String name = stations.getJSONObject(k).getString("name");
        // Clicking the icon view is the marker tap; it opens the station's curve for the map's
        // current element, wind.
        mapView.getChildAt(k).performClick();
        final Activity station = Host.next();
        assertTrue(station instanceof LiveStationActivity);
        assertEquals(name, ((TextView) station.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("风力风向曲线图", ((TextView) station.findViewById(R.id.tv_title_name)).getText().toString());
        final ViewGroup curve = (ViewGroup) station.findViewById(R.id.layout_show_curve);
        // The curve view is added once the station's hourly answer has arrived.
        assertTrue(Host.waitUntil(() -> curve.getChildCount() == 1));
        assertEquals("风速(m/s)", ((TextView) station.findViewById(R.id.tv_unit)).getText().toString());
        // The same hourly request the curve screen makes, by cityId and "24", sent as GET.
        JSONArray hours = new JSONObject(fetch(ConfigUrl.getSKURL(stations.getJSONObject(k).getString("cityId"), "24"), null))
                .getJSONArray("data");
        assertEquals(24, hours.length());
        // max starts at 0, so the expected top mark is never below 1.0.
        float max = 0;
        for (int i = 0; i < hours.length(); i++) {
            max = Math.max(max, Float.parseFloat(hours.getJSONObject(i).getString("wind")));
        }
        // the curve's top mark is the highest wind of the answer plus its headroom of 1
        String[] marks = ((LiveTrendView) curve.getChildAt(0)).getGraduation();
        // Example: a highest wind of 4.3 gives a top mark of "5.3", formatted with the 0.0 pattern
        // passed to Tools.getTrim.
        assertEquals(Tools.getTrim(max + 1, "0.0"), marks[marks.length - 1]);
    }

    /**
     * An unknown cityId must leave the curve area empty and show the no-data toast.
     */
    @Test
    public void aStationTheServerDoesNotKnowShowsNoData() throws Exception {
        Activity station = station("无此站", "00000", 0);
        assertTrue(Host.waitUntil(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(0, ((ViewGroup) station.findViewById(R.id.layout_show_curve)).getChildCount());
    }

    @Test
    public void radarTilePlaysTheFramesOfTheServerKeepingEachUnderAppPath() throws Exception {
        Activity menu = liveTab();
        menu.findViewById(R.id.layout_radar).performClick();
        final Activity radar = Host.next();
        assertTrue(radar instanceof LD_Activity);
        assertEquals("雷达回波图", ((TextView) radar.findViewById(R.id.tv_title)).getText().toString());
        // Same request as the radar screen: page 1, six rows, type 5, sent as POST. The rest of
        // the test relies on exactly six frames.
        JSONArray frames = new JSONObject(fetch(ConfigUrl.getDocumentURL(), "page=1&row=6&type=5")).getJSONArray("data");
        assertEquals(6, frames.length());
        final TextView index = (TextView) radar.findViewById(R.id.tV_index);
        SeekBar seek = (SeekBar) radar.findViewById(R.id.progress_msb);
        // it opens on the newest (last) frame
        assertTrue(Host.waitUntil(() -> "<6/6>".equals(index.getText().toString())));
        String last = frames.getJSONObject(5).getString("time");
        // The frame time is yyyyMMddHHmmss; the screen shows it as yyyy-MM-dd HH:mm:ss followed by
        // a space and the update word.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(
                new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(last)) + " 更新",
                ((TextView) radar.findViewById(R.id.tv_time)).getText().toString());
        // The seek bar runs from 0 to 5 for six frames, so its progress equals the frame index.
        assertEquals(5, seek.getMax());
        assertEquals(5, seek.getProgress());
        // the time line under the picture: HH:mm of each frame's title
        List<String> expected = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            // Frame titles spell year, month, day, hour and minute with Chinese unit characters;
            // each label keeps only HH:mm.
            expected.add(new SimpleDateFormat("HH:mm", Locale.US).format(new SimpleDateFormat("yyyy年MM月dd日HH时mm分",
                    Locale.US).parse(frames.getJSONObject(i).getString("title"))));
        }
        String[] labels = ReflectionHelpers.getField(radar.findViewById(R.id.progress_bpv), "timeArr");
        assertEquals(expected, Arrays.asList(labels));
        // drawn in white on a dark strip that holds them whole
        View strip = radar.findViewById(R.id.progress_bpv);
        assertEquals(View.VISIBLE, strip.getVisibility());
        // Drawing the strip into a bitmap of its own size lets the pixel checks see both its
        // background and its text.
        Bitmap drawn = Bitmap.createBitmap(strip.getWidth(), strip.getHeight(), Bitmap.Config.ARGB_8888);
        strip.draw(new Canvas(drawn));
        // The top-left pixel is background, and a red channel under 0x80 means it is dark.
        assertTrue(Color.red(drawn.getPixel(0, 0)) < 0x80);
        int white = 0; // text pixels, all but white where they are smoothed
        for (int x = 0; x < drawn.getWidth(); x++) {
            for (int y = 0; y < drawn.getHeight(); y++) {
                // A red channel above 0xC0 counts as text; the softer edge pixels fall below the
                // threshold and are ignored.
                if (Color.red(drawn.getPixel(x, y)) > 0xC0) {
                    white++;
                    // A text pixel on the bottom row would mean the labels are clipped there.
                    assertTrue("a label is cut at the bottom", y < drawn.getHeight() - 1);
                }
            }
        }
        // A floor of 120 bright pixels, 20 for each of the six labels.
        assertTrue(white > 6 * 20);

        // play: from the last frame it wraps to the first and runs to the last again, 1.2 s a frame,
        // each frame fetched and kept in AppPath/LD_image/
        ImageView control = (ImageView) radar.findViewById(R.id.iV_control);
        control.performClick();
        Host.idle();
        assertEquals(R.mipmap.icon_pause, shadowOf(control.getDrawable()).getCreatedFromResId());
        // Frame shown at each step: it starts on 5, wraps to 0 and runs back to 5, seven steps in
        // one round.
        int[] order = {5, 0, 1, 2, 3, 4, 5};
        for (int n = 0; n < order.length; n++) {
            // Before step 3 the shown frame is index 1 ("<2/6>"). Pausing there and advancing 3600
            // ms, three frames' time, must not move it, and resuming must not skip it.
            if (n == 3) {
                // pause on the second frame: the loop holds there; play goes on from it
                control.performClick();
                assertEquals(R.mipmap.icon_play, shadowOf(control.getDrawable()).getCreatedFromResId());
                Host.advance(3600);
                assertEquals("<2/6>", index.getText().toString());
                control.performClick();
                Host.idle();
                assertEquals(R.mipmap.icon_pause, shadowOf(control.getDrawable()).getCreatedFromResId());
                assertEquals("<2/6>", index.getText().toString());
            }
            // Step 0 checks the frame shown at the start, so no time passes before it.
            if (n > 0) {
                Host.advance(1200);
            }
            // Each frame's file name comes from Tools.getPictureUrl of its url, placed under
            // AppPath/LD_image.
            final File kept = new File(MainApplication.AppPath + "/LD_image/"
                    + Tools.getPictureUrl(frames.getJSONObject(order[n]).getString("url")));
            assertEquals("<" + (order[n] + 1) + "/6>", index.getText().toString());
            assertEquals(order[n], seek.getProgress());
            // waitIdle is used instead of waitUntil because the download finishes in real time,
            // and leaving the clock still keeps the shown frame fixed while waiting.
            assertTrue(kept.getPath(), waitIdle(() -> kept.isFile()));
        }
        // one round done: it stops on the last frame
        Host.advance(1200);
        assertEquals("<6/6>", index.getText().toString());
        assertEquals(R.mipmap.icon_play, shadowOf(control.getDrawable()).getCreatedFromResId());
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }


    /** Runs what falls due on the main thread, without moving the clock, until the condition holds (10 s at most). */
    private static boolean waitIdle(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // The deadline uses wall-clock time because the main thread's clock is never advanced
        // here; the 20 ms sleeps give other threads time to run.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            Host.idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    @Test
    public void aStationCurveGivenOtherHoursDrawsThem() throws Exception {
        // Flag 3 opens the wind curve of station 57494.
        Activity station = station("武汉", "57494", 3);
        final ViewGroup curve = (ViewGroup) station.findViewById(R.id.layout_show_curve);
        assertTrue(Host.waitUntil(() -> curve.getChildCount() == 1));
        // The 300 ms let the curve lay out before its pane width is read.
        Host.advance(300);
        LiveTrendView chart = (LiveTrendView) curve.getChildAt(0);
        // Width of the 24-hour pane, the unit for the comparisons that follow.
        int width = rightPane(chart).getWidth();
        // 48 hours of wind: twice as wide, an arrow for each hour
        redraw(chart, hours("57494", "48"));
        // 48 hours give exactly twice the width of 24.
        assertEquals(2 * width, rightPane(chart).getWidth());
        // the last hour alone, on one day, and then no hours at all
        redraw(chart, hours("57494", "1"));
        // One hour gives width/4 rather than width/24, so a short list still gets a wider pane
        // than its hours alone would make.
        assertEquals(width / 4, rightPane(chart).getWidth());
        // An empty list must lay out and draw without throwing.
        redraw(chart, new ArrayList<LiveForecastBean.LiveSK>());
    }

    /** A station's curve screen, opened as the station map opens it, with the element's flag. */
    private static Activity station(String title, String cityId, int flag) throws Exception {
        // Builds the intent that the map's marker tap would send, with title, cityId and flag
        // extras, so the curve screen can be tested without the map.
        Host.install();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveStationActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("cityId", cityId);
        intent.putExtra("flag", flag);
        return Host.start(intent);
    }

    /** The station's hours as the curve's activity reads them. */
    private static List<LiveForecastBean.LiveSK> hours(String station, String hours) throws Exception {
        // Parses the answer with Gson into the LiveForecastBean type the curve is given; the
        // request is a GET.
        return new Gson().fromJson(fetch(ConfigUrl.getSKURL(station, hours), null), LiveForecastBean.class).getData();
    }

    /** Gives the curve new hours, lets it lay them out and draws it. */
    private static void redraw(LiveTrendView chart, List<LiveForecastBean.LiveSK> hours) {
        // Only the hours change between calls; the other setData arguments are fixed values.
        chart.setData(hours, 6, 5, new int[]{10, 65}, new float[]{10, 50, 15});
        // changeView and then the 300 ms advance let the new layout happen before the chart is
        // drawn.
        chart.changeView();
        Host.advance(300);
        // Drawing into a bitmap of the chart's size runs its drawing on the new data, and any
        // exception there fails the test.
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** The curve's scrolling pane, one slot for each hour. */
    private static View rightPane(LiveTrendView chart) {
        // Second child of the chart, then the first child two levels down; a change to
        // LiveTrendView's layout breaks this path.
        return ((ViewGroup) ((ViewGroup) chart.getChildAt(1)).getChildAt(0)).getChildAt(0);
    }
}
