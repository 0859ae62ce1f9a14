/*
 * Exercises the weather-products tab end to end. A helper opens the menu on that tab, and the
 * tests then drive the traffic screen through its city pickers and route search, and the tourism
 * screen from its map of spots into one spot's details. Expected values are not written into the
 * test but fetched through LiveMonitoringTest.fetch from the URLs in ConfigUrl, so each marker,
 * trend point and text is compared with that answer. Markers are checked by redrawing the item_gis
 * layout and comparing bitmaps pixel for pixel. The last test pushes a doctored answer straight
 * into the details screen's network listener.
 */
package com.ixtavo.wuhan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.bean.ForecastData;
import com.config.ConfigUrl;
import com.ixtavo.wuhan.activitys.FindTrafficCityActivity;
import com.ixtavo.wuhan.activitys.TourismWeatherActivity;
import com.ixtavo.wuhan.activitys.TourismWeatherDetailsActivity;
import com.ixtavo.wuhan.activitys.TrafficWeatherActivity;
import com.ixtavo.wuhan.adapter.SimpleViewPagerAdapter;
import com.norvivia.httpsurface.VolleyTools;
import com.tools.ResourceUtils;
import com.tools.Tools;
import com.views.TrendView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tab 2, weather products: weather along a driving route, and the scenic spots with their details. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrafficTourismTest {

    /** The menu after the splash, on its third tab (气象产品). */
    private static Activity productsTab() throws Exception {
        // Each test starts from a fresh install and launch; advancing two seconds moves past the
        // launch screen so the next activity is the menu.
        Host.install();
        Host.launch();
        Host.advance(2000);
        Activity menu = Host.next();
        // Clicking rb_emergencies switches to the products tab, and the idle step lets the switch
        // settle before the caller looks up that tab's views.
        menu.findViewById(R.id.rb_emergencies).performClick();
        Host.idle();
        return menu;
    }

    /** A finger tap on a view. */
    private static void tap(View view) {
        // Down and up share the gesture's down time, as MotionEvent expects of one gesture, with
        // the up 50 ms later; (5, 5) is a point in the view's own coordinates, so it lands inside
        // any view at least that large.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        // Idling after the gesture makes any screen change or activity start that the tap caused
        // visible to the caller's next check.
        Host.idle();
    }

    /** Picks a city for the start or end field: its search box, then the first city found. */
    private static void pick(Activity traffic, int field, String typed, String city) throws Exception {
        // Tapping the start or end field must open FindTrafficCityActivity, which is where the
        // city is chosen.
        tap(traffic.findViewById(field));
        Activity find = Host.next();
        assertTrue(find instanceof FindTrafficCityActivity);
        ((EditText) find.findViewById(R.id.editTextSearch)).setText(typed);
        // The 100 ms advance gives the search time to react to the typed text before the list is
        // read.
        Host.advance(100);
        ExpandableListView list = (ExpandableListView) find.findViewById(R.id.exListViewCity);
        // Flat position 1 is taken as the first city in the list; on a mismatch the message prints
        // every text in the list. For example, typing hp must put 黄陂 there.
        assertEquals(Host.texts(list).toString(), city, Host.texts(list.getChildAt(1)).get(0));
        // Choosing the item must finish the search screen; returnResult then hands its result
        // back, and the traffic field has to show the chosen city.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        assertTrue(find.isFinishing());
        Host.returnResult(find, traffic);
        assertEquals(city, ((TextView) traffic.findViewById(field)).getText().toString());
    }

    /** Taps 查询 and finds the prompt for both ends in a new popup, then closes it. */
    private static void assertPrompt(Activity traffic) {
        // Requiring a different popup object before and after the click proves the click opened a
        // new popup, not that an earlier prompt was still around.
        PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        traffic.findViewById(R.id.tv_find).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotSame(before, popup);
        assertTrue(popup.isShowing());
        assertTrue(Host.texts(popup.getContentView()).contains("请输入起点和终点"));
        popup.getContentView().findViewById(R.id.tv_btn_01).performClick();
    }

    /** A station or spot marker as the map draws it (layout item_gis): weather icon, name, temperature. */
    private static void assertMarker(Activity map, View marker, JSONObject place) throws Exception {
        // The expected marker is built as the screen is taken to build it: item_gis filled with
        // the name, the temperature followed by ℃ and the day icon for the weather code.
        View view = map.getLayoutInflater().inflate(R.layout.item_gis, null);
        ((TextView) view.findViewById(R.id.tv_station)).setText(place.getString("name"));
        ((TextView) view.findViewById(R.id.tv_temp)).setText(place.getString("temp") + "℃");
        ((ImageView) view.findViewById(R.id.image_weather)).setImageResource(
                ResourceUtils.getDayImgResource(map, place.getString("weatherCode"), true));
        // The view is rendered at scale 0.7, and sameAs requires equal size, config and pixels, so
        // any change to the layout, the text format or the scale of the screen's markers fails
        // here.
        Bitmap expected = Tools.getViewDrawableBitmap(view, 0.7f);
        // BaiduMap.addMarker tags each marker view with its Marker, so the tag leads to the
        // marker's extra info, whose name must be the place's.
        assertEquals(place.getString("name"), ((Marker) marker.getTag()).getExtraInfo().getString("name"));
        assertTrue(place.getString("name"),
                expected.sameAs(((BitmapDrawable) ((ImageView) marker).getDrawable()).getBitmap()));
    }

    @Test
    public void trafficWeatherShowsTheStationsAlongTheDrivingRoute() throws Exception {
        Activity menu = productsTab();
        menu.findViewById(R.id.layout_jtqx).performClick();
        final Activity traffic = Host.next();
        assertTrue(traffic instanceof TrafficWeatherActivity);
        // a search needs both ends
        assertPrompt(traffic);
        pick(traffic, R.id.edit_start, "洪山", "洪山");
        // With only the start picked the prompt still appears, so a single end is not enough.
        assertPrompt(traffic);
        pick(traffic, R.id.edit_end, "hp", "黄陂");
        // image_conversion swaps the two fields, so the search below runs from 黄陂 to 洪山.
        traffic.findViewById(R.id.image_conversion).performClick();
        assertEquals("黄陂", ((TextView) traffic.findViewById(R.id.edit_start)).getText().toString());
        assertEquals("洪山", ((TextView) traffic.findViewById(R.id.edit_end)).getText().toString());

        traffic.findViewById(R.id.tv_find).performClick();
        final MapView mapView = (MapView) traffic.findViewById(R.id.mapView);
        // the route from 黄陂 to 洪山 passes 青山 and 武昌: one station of each district, in driving order
        // (station codes of the city database: 黄陂 57491, 青山 57485, 武昌 57484, 洪山 57486)
        JSONArray stations = new JSONObject(LiveMonitoringTest.fetch(ConfigUrl.getTrafficURL(),
                "cityIds%5B%5D=57491,57485,57484,57486")).getJSONArray("data");
        // BaiduMap.addMarker adds one child view per marker and keeps markers of equal z-index in
        // the order they were added, so the wait ends when every station is on the map and child i
        // can be compared with station i.
        assertTrue(Host.waitUntil(() -> mapView.getChildCount() == stations.length()));
        for (int i = 0; i < stations.length(); i++) {
            assertMarker(traffic, mapView.getChildAt(i), stations.getJSONObject(i));
        }
        // the driving route is drawn through the entrances of its steps (six in the route stand-in), 黄陂 to 洪山
        List<List<LatLng>> lines = ReflectionHelpers.getField(mapView.getMap(), "polylines");
        assertEquals(1, lines.size());
        List<LatLng> route = lines.get(0);
        assertEquals(6, route.size());
        // A tolerance of 1e-9 demands the coordinates exactly as given, with no rounding between
        // the route answer and the stored line.
        assertEquals(30.882, route.get(0).latitude, 1e-9);
        assertEquals(114.375, route.get(0).longitude, 1e-9);
        assertEquals(30.500, route.get(5).latitude, 1e-9);
        assertEquals(114.343, route.get(5).longitude, 1e-9);
    }

    @Test
    public void tourismWeatherShowsTheSpotsAndASpotsDetails() throws Exception {
        Activity menu = productsTab();
        menu.findViewById(R.id.layout_lyqx).performClick();
        Activity tourism = Host.next();
        assertTrue(tourism instanceof TourismWeatherActivity);
        final MapView mapView = (MapView) tourism.findViewById(R.id.mapView);
        // The spots are requested with the same coordinates the screen is expected to send, so the
        // answer lists the spots it shows, in the same order.
        JSONArray spots = new JSONArray(LiveMonitoringTest.fetch(ConfigUrl.getTourismURL(),
                "longitude=114.298608&latitude=30.588729"));
        assertTrue(Host.waitUntil(() -> mapView.getChildCount() == spots.length()));
        for (int i = 0; i < spots.length(); i++) {
            assertMarker(tourism, mapView.getChildAt(i), spots.getJSONObject(i));
        }
        // The first spot must be 黄鹤楼; clicking the first child runs the marker click listener,
        // which must open that spot's details.
        JSONObject spot = spots.getJSONObject(0);
        assertEquals("黄鹤楼", spot.getString("name"));
        mapView.getChildAt(0).performClick();
        Activity details = Host.next();
        assertTrue(details instanceof TourismWeatherDetailsActivity);
        assertEquals("黄鹤楼", ((TextView) details.findViewById(R.id.tv_title)).getText().toString());
        // The temperature shows as the answer's temp with ℃ appended.
        assertEquals(spot.getString("temp") + "℃", ((TextView) details.findViewById(R.id.tv_temp)).getText().toString());

        final ViewGroup trend = (ViewGroup) details.findViewById(R.id.layout_15days_forecast);
        // The trend panel holds one child once the forecast is drawn; waiting for it means the
        // screen's request has been answered.
        assertTrue(Host.waitUntil(() -> trend.getChildCount() == 1));
        // The details of a spot are requested with its cityId as scenicId.
        JSONObject info = new JSONObject(LiveMonitoringTest.fetch(ConfigUrl.getScenicURL(),
                "scenicId=" + spot.getString("cityId")));
        // five days: lows, highs and weekdays of the answer
        JSONArray days = info.getJSONArray("forecastDayViewList");
        // listForecast is read by reflection from the drawn trend view.
        List<ForecastData> drawn = ReflectionHelpers.getField(trend.getChildAt(0), "listForecast");
        assertEquals(5, drawn.size());
        for (int i = 0; i < 5; i++) {
            // A delta of 0 requires exact equality; each weekday is shown with 周 in front, so a
            // week of X becomes 周X.
            assertEquals(days.getJSONObject(i).getInt("lowest"), drawn.get(i).getLowTemp(), 0);
            assertEquals(days.getJSONObject(i).getInt("highest"), drawn.get(i).getTopTemp(), 0);
            assertEquals("周" + days.getJSONObject(i).getString("week"), drawn.get(i).getWeek());
        }
        JSONObject sk = info.getJSONObject("zdskView");
        // The live line is built with fixed labels, units and runs of spaces, so any change to
        // their spacing or wording breaks this exact match.
        assertEquals("降雨量：" + sk.getString("rain") + "mm/h    气压：" + sk.getString("press") + "hPa    风力风向："
                        + sk.getString("wind_direction_cn") + "  " + sk.getString("wind_direction") + "    湿度："
                        + sk.getString("humidity") + "%",
                ((TextView) details.findViewById(R.id.tv_sk)).getText().toString());
        // The description is indented by eight spaces.
        assertEquals("        " + info.getString("content"),
                ((TextView) details.findViewById(R.id.tv_content)).getText().toString());

        // the photo carousel: three photos, one dot each, moving on by itself every 3 s
        final ViewPager photos = (ViewPager) details.findViewById(R.id.vp_image);
        assertTrue(photos.getAdapter() instanceof SimpleViewPagerAdapter);
        ViewGroup dots = (ViewGroup) details.findViewById(R.id.pointGroup);
        // There is one dot per photo in imageList.
        assertEquals(info.getJSONArray("imageList").length(), dots.getChildCount());
        assertEquals(0, photos.getCurrentItem());
        // After 3000 ms the carousel must have moved on exactly one page, and the dots must
        // follow: the focused image on the new page's dot, the unfocused one on the old page's
        // dot.
        Host.advance(3000);
        assertEquals(1, photos.getCurrentItem());
        assertEquals(R.mipmap.dian_focus, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());
        assertEquals(R.mipmap.dian_unfocus, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
        // the photos of the answer replace the placeholder
        assertTrue(Host.waitUntil(() -> {
            for (int i = 0; i < photos.getChildCount(); i++) {
                ImageView photo = (ImageView) photos.getChildAt(i);
                if (shadowOf(photo.getDrawable()).getCreatedFromResId() == R.drawable.empty_photo) {
                    return false;
                }
            }
            return photos.getChildCount() > 0;
        }));
    }

    @Test
    public void aDayWithoutALowIsDrawnWithoutALow() throws Exception {
        Host.install();
        // The details screen is started straight from an intent carrying a scenic id and a name,
        // without going through the menu.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TourismWeatherDetailsActivity.class);
        intent.putExtra("scenicId", "S02");
        intent.putExtra("name", "东湖风景区");
        Activity details = Host.start(intent);
        final ViewGroup trend = (ViewGroup) details.findViewById(R.id.layout_15days_forecast);
        // Waiting for the first trend view means the screen's own request is done before the
        // second answer is pushed.
        assertTrue(Host.waitUntil(() -> trend.getChildCount() == 1));
        // the same spot's answer with no low for the first day, handed to the screen's own listener
        JSONObject info = new JSONObject(LiveMonitoringTest.fetch(ConfigUrl.getScenicURL(), "scenicId=S02"));
        JSONObject first = info.getJSONArray("forecastDayViewList").getJSONObject(0);
        first.remove("lowest");
        // The listener is taken from the screen's VolleyTools by reflection and called with a
        // Message shaped like a success, what 200 with the JSON text as obj, the codes
        // VolleyToolsTest checks.
        VolleyTools volley = ReflectionHelpers.getField(details, "volleyTools");
        VolleyTools.VolleyRequestHttpListener listener = ReflectionHelpers.getField(volley, "listener");
        Message answer = new Message();
        answer.what = 200;
        answer.obj = info.toString();
        listener.getRequestData(answer);
        Host.idle();
        // Each answer adds a trend view rather than replacing one, so the doctored answer is drawn
        // as the second child.
        assertEquals(2, trend.getChildCount());
        List<ForecastData> drawn = ReflectionHelpers.getField(trend.getChildAt(1), "listForecast");
        // TrendView's mark for "no low" is -100; 100 would be drawn as a low of 100°
        assertEquals(-100, drawn.get(0).getLowTemp(), 0);
        assertEquals(first.getInt("highest"), drawn.get(0).getTopTemp(), 0);
        // The second day still has its low, so only the missing value is replaced by the mark.
        assertEquals(info.getJSONArray("forecastDayViewList").getJSONObject(1).getInt("lowest"),
                drawn.get(1).getLowTemp(), 0);
    }
}
