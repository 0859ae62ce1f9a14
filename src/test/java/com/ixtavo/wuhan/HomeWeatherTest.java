/*
 * Drives the app under Robolectric from launch to its home menu and checks the city pager against
 * the server's own answers, fetched directly. It covers the page texts, the icon and trend width,
 * the dot, name and location strip after swipes, the warning bar, and the warning list and PDF
 * activities the bar opens. It also checks that pulling down either stores a newer row in
 * mySaveCitys or, with the server stopped, keeps the stored one. Each scenario calls
 * Host.install() before menu(), because menu() needs the server and permissions that install()
 * sets up. The last three tests draw TrendView and MultiDaysView into bitmaps and compare column
 * ranges pixel for pixel.
 */
package com.ixtavo.wuhan;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bean.CityBean;
import com.bean.ForecastData;
import com.google.gson.Gson;
import com.ixtavo.wuhan.activitys.ShowPdfActivity;
import com.ixtavo.wuhan.activitys.WarnListActivity;
import com.ixtavo.wuhan.fargments.Tqyb_Fragment;
import com.ixtavo.wuhan.fargments.Weather_Forecast_Fragment;
import com.views.MultiDaysView;
import com.views.TrendView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 10: the home tab's city pages, their forecast, pull-down, warnings, warning list and warning PDFs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeWeatherTest {
    /**
     * These cityCode values key both the server query in answer() and the id column of the
     * mySaveCitys rows that stored() reads.
     */
    private static final String HONGSHAN = "420111", WUHAN = "420100";

    /** The window is drawn frame by frame, as on the device, so the pager settles and the pull-down spinner runs. */
    @Before
    public void drawFrames() {
        ShadowView.setUseRealDrawTraversals(true);
    }

    /** The sandbox is shared with the other tests. */
    @After
    public void noFrames() {
        ShadowView.setUseRealDrawTraversals(false);
    }

    @Test
    public void pagesThroughTheCitiesWithTheirForecastWarningsAndWarningPdf() throws Exception {
        // Must run before the app is launched: it starts the server the pages query and grants the
        // manifest's permissions.
        Host.install();
        // The answer is taken both before and after the app makes its own request, so the check
        // below can pick whichever of the two the page actually shows.
        String before = answer(HONGSHAN);
        FragmentActivity menu = menu();
        String after = answer(HONGSHAN);
        // page 0: the located city, its street, its forecast as the server gave it, and no warning
        assertEquals("洪山", text(menu, R.id.tv_cityName));
        assertEquals(0, checkedDot(menu));
        // One radio button per city page, so two saved cities give two children.
        assertEquals(2, ((RadioGroup) menu.findViewById(R.id.rg_city)).getChildCount());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.layout_gis).getVisibility());
        assertEquals("珞喻路1号", text(menu, R.id.tv_address));
        // With no warning, the bar's count and title are hidden or empty, and texts() drops both,
        // leaving only the label.
        assertEquals(Arrays.asList("预警"), Host.texts(menu.findViewById(R.id.layoutRL_warn)));
        View page = page(menu, "洪山");
        List<String> shown = Host.texts(page);
        // The third collected text is the observation time. Only its shape is checked, and it is
        // removed so the rest lines up with pageTexts(), which leaves it out.
        assertTrue(shown.get(2), shown.get(2).matches("\\d\\d日\\d\\d时实况数据"));
        shown.remove(2);
        // the hour may have turned between the app's call and ours
        JSONObject expected = new JSONObject(shown.equals(pageTexts(new JSONObject(after))) ? after : before);
        assertEquals(pageTexts(expected), shown);
        // The first forecast day's one_code picks the icon. Parsing it as an int drops a leading
        // zero, so "07" names mipmap day_7, and that resource id must be the one the drawable was
        // created from.
        String code = expected.getJSONArray("forecastDayViewList").getJSONObject(0).getString("one_code");
        ImageView icon = (ImageView) page.findViewById(R.id.image_weather);
        assertEquals(menu.getResources().getIdentifier("day_" + Integer.parseInt(code), "mipmap", menu.getPackageName()),
                shadowOf(icon.getDrawable()).getCreatedFromResId());
        // the 7-day trend in the horizontal scroller, 4 days to a screen
        ViewGroup days = (ViewGroup) page.findViewById(R.id.ll_7Day);
        assertTrue(days.getParent() == page.findViewById(R.id.horizontalSV_7Day) && days.getChildAt(0) instanceof TrendView);
        // Seven day columns at four to a screen, from the screen width less 66dp. For example, 480
        // px at density 1.5 gives (480 - 99) * 7 / 4 = 666.75, compared within 1 px.
        float density = menu.getResources().getDisplayMetrics().density;
        int screenWidth = menu.getResources().getDisplayMetrics().widthPixels;
        assertEquals((screenWidth - 66 * density) * 7 / 4, days.getChildAt(0).getLayoutParams().width, 1);

        // swipe to 武汉: dot, name and location strip follow, the bar shows its 2 warnings
        swipe(menu, true);
        assertEquals("武汉", text(menu, R.id.tv_cityName));
        assertEquals(1, checkedDot(menu));
        // INVISIBLE rather than GONE here, so the strip keeps its space but texts() skips it.
        assertEquals(View.INVISIBLE, menu.findViewById(R.id.layout_gis).getVisibility());
        assertEquals(Arrays.asList("预警", "2", "暴雨黄色预警信号"), Host.texts(menu.findViewById(R.id.layoutRL_warn)));

        // the bar opens the list of the city's warnings, a warning opens its PDF
        JSONArray warnings = new JSONObject(answer(WUHAN)).getJSONArray("warnInfoViewList");
        menu.findViewById(R.id.layoutRL_warn).performClick();
        // The click only records an intent; next() is what creates and resumes the list activity.
        Activity list = Host.next();
        assertTrue(list instanceof WarnListActivity);
        assertEquals(Arrays.asList("返回", "预警信号",
                warnings.getJSONObject(0).getString("name"), warnings.getJSONObject(0).getString("createTime"),
                warnings.getJSONObject(1).getString("name"), warnings.getJSONObject(1).getString("createTime")),
                Host.texts(list.getWindow().getDecorView()));
        ShowPdfActivity pdf = openWarning(list, 0);
        assertEquals(Arrays.asList("返回", "暴雨黄色预警信号", "1", "2"), Host.texts(pdf.getWindow().getDecorView()));
        assertEquals("1/2", ShadowToast.getTextOfLatestToast());
        String pdfUrl = warnings.getJSONObject(0).getString("pdfUrl");
        // The PDF is saved under AppPath by the last segment of pdfUrl. The substring keeps the
        // leading slash, and File still treats it as a child of AppPath.
        assertTrue(new File(MainApplication.AppPath, pdfUrl.substring(pdfUrl.lastIndexOf('/'))).isFile());
        // scrolling down to the second page
        View document = pdf.findViewById(R.id.showPdfLayout);
        // Dragging from near the bottom to near the top scrolls the document down, and the page
        // toast must then report the second page.
        Host.drag(document, 100, document.getHeight() - 10, 100, 10);
        assertEquals("2/2", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCityWithoutWarningsShowsAnEmptyBarAndAnEmptyList() throws Exception {
        Host.install();
        FragmentActivity menu = menu();
        // Going to the second page and back checks that the first page's empty bar is redrawn from
        // its own data, not left over from the city with warnings.
        swipe(menu, true);
        assertEquals(Arrays.asList("预警", "2", "暴雨黄色预警信号"), Host.texts(menu.findViewById(R.id.layoutRL_warn)));
        swipe(menu, false);
        assertEquals("洪山", text(menu, R.id.tv_cityName));
        assertEquals(0, checkedDot(menu));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.layout_gis).getVisibility());
        assertEquals(Arrays.asList("预警"), Host.texts(menu.findViewById(R.id.layoutRL_warn)));
        menu.findViewById(R.id.layoutRL_warn).performClick();
        Activity list = Host.next();
        assertEquals(Arrays.asList("返回", "预警信号", "暂无预警信息"), Host.texts(list.getWindow().getDecorView()));
        // Zero items, so the empty-list message is all the list shows.
        assertEquals(0, ((ListView) list.findViewById(R.id.list_live_weather)).getCount());
    }

    @Test
    public void pullingDownAsksAgainAndAnUnreachableServerLeavesTheStoredAnswer() throws Exception {
        Host.install();
        FragmentActivity menu = menu();
        swipe(menu, true);
        View page = page(menu, "武汉");
        // update_time of the city's row; a pull-down that reaches the server must store a larger
        // one.
        long stamp = storedStamp(WUHAN);
        pullDown(page);
        assertTrue(storedStamp(WUHAN) > stamp);
        // the first warning's PDF is fetched while the server answers
        menu.findViewById(R.id.layoutRL_warn).performClick();
        Activity list = Host.next();
        // Opening the first warning while the server answers stores its PDF under AppPath, so it
        // can still open once the server is stopped.
        openWarning(list, 0).finish();

        // The finally block restarts the server, so later tests and install() find it running even
        // if an assertion here fails.
        Host.serverDown();
        try {
            // the fetched PDF opens from AppPath, the other one cannot be fetched
            ShowPdfActivity pdf = openWarning(list, 0);
            assertEquals(Arrays.asList("返回", "暴雨黄色预警信号", "1", "2"), Host.texts(pdf.getWindow().getDecorView()));
            ShowPdfActivity other = openWarning(list, 1);
            // The second warning's PDF was never fetched, so only the failure toast and the header
            // texts appear.
            assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
            assertEquals(Arrays.asList("返回", "大风蓝色预警信号"), Host.texts(other.getWindow().getDecorView()));

            // an earlier answer, with only the first warning, is the one stored; pulling down shows it
            JSONObject earlier = new JSONObject(stored(WUHAN, "json"));
            earlier.getJSONArray("warnInfoViewList").remove(1);
            ContentValues values = new ContentValues();
            values.put("json", earlier.toString());
            MainApplication.sqlHelper.getDB().update("mySaveCitys", values, "id=?", new String[]{WUHAN});
            List<String> shown = Host.texts(page);
            stamp = storedStamp(WUHAN);
            pullDown(page);
            // With the server unreachable, the stamp stays the same and the page texts do not
            // change.
            assertEquals(stamp, storedStamp(WUHAN));
            assertEquals(shown, Host.texts(page));
            // The bar now reflects the stored answer's single warning, showing that a failed
            // refresh reloads the row.
            assertEquals(Arrays.asList("预警", "1", "暴雨黄色预警信号"), Host.texts(menu.findViewById(R.id.layoutRL_warn)));
            menu.findViewById(R.id.layoutRL_warn).performClick();
            list = Host.next();
            assertEquals(Arrays.asList("返回", "预警信号", "暴雨黄色预警信号", earlier.getJSONArray("warnInfoViewList")
                    .getJSONObject(0).getString("createTime")), Host.texts(list.getWindow().getDecorView()));
        } finally {
            Host.serverUp();
        }
    }

    /** From the start to the menu, once both city pages have their answer. */
    private static FragmentActivity menu() throws Exception {
        Host.launch();
        // Two seconds of clock let what the launch schedules run, and next() then starts the
        // activity it asked for, which must be a FragmentActivity.
        Host.advance(2000);
        final FragmentActivity menu = (FragmentActivity) Host.next();
        // Both pages showing an air-quality line means both answers have arrived. page() throws
        // inside the condition if a page is not yet attached, and that exception escapes waitUntil
        // instead of making it return false.
        assertTrue(Host.waitUntil(() -> Host.texts(page(menu, "洪山")).toString().contains("空气质量")
                && Host.texts(page(menu, "武汉")).toString().contains("空气质量")));
        // A further second runs what is posted after the pages fill.
        Host.advance(1000);
        return menu;
    }

    /** The page of a city in the home pager. */
    private static View page(FragmentActivity menu, String city) {
        // City pages are child fragments of the Tqyb_Fragment tab. Each is matched by the CityBean
        // passed in its "data" argument.
        for (Fragment tab : menu.getSupportFragmentManager().getFragments()) {
            if (tab instanceof Tqyb_Fragment) {
                for (Fragment f : tab.getChildFragmentManager().getFragments()) {
                    if (f instanceof Weather_Forecast_Fragment
                            && ((CityBean) f.getArguments().getSerializable("data")).getCityName().equals(city)) {
                        return f.getView();
                    }
                }
            }
        }
        throw new AssertionError("no page for " + city);
    }

    /** A finger swipe across the city pager, to the next page (leftwards) or the previous one. */
    private static void swipe(Activity menu, boolean toNext) {
        ViewPager pager = (ViewPager) menu.findViewById(R.id.vp_weather);
        // From 90% to 10% of the width at mid-height for the next page, and the reverse for the
        // previous one. For example, a 1080 px pager is dragged from 972 to 108.
        float left = pager.getWidth() * 0.1f, right = pager.getWidth() * 0.9f, y = pager.getHeight() / 2f;
        Host.drag(pager, toNext ? right : left, y, toNext ? left : right, y);
    }

    /** A finger pulling a city page down by 300dp, until its spinner is gone again. */
    private static void pullDown(View page) throws Exception {
        final SwipeRefreshLayout refresh = (SwipeRefreshLayout) page.findViewById(R.id.layout_refresh);
        float density = page.getResources().getDisplayMetrics().density;
        // The drag starts 10 px from the top and moves 300dp down. The assertion requires the
        // spinner to have stopped within waitUntil's 10 s.
        Host.drag(refresh, refresh.getWidth() / 2f, 10, refresh.getWidth() / 2f, 10 + 300 * density);
        assertTrue(Host.waitUntil(() -> !refresh.isRefreshing()));
    }

    /** Taps a warning of the list and waits for its PDF (or the failure). */
    private static ShowPdfActivity openWarning(Activity list, int position) throws Exception {
        ListView view = (ListView) list.findViewById(R.id.list_live_weather);
        // Resetting first means the awaited toast is the one this opening produces. The wait's
        // result is ignored, so callers check the toast themselves.
        ShadowToast.reset();
        // getChildAt counts visible rows, so the position equals the adapter position only while
        // the list is scrolled to the top.
        view.performItemClick(view.getChildAt(position), position, position);
        final ShowPdfActivity pdf = (ShowPdfActivity) Host.next();
        Host.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return pdf;
    }

    /** What a city page shows for an answer, without the observation time. */
    private static List<String> pageTexts(JSONObject answer) throws Exception {
        // Builds the texts in the order texts() collects them, rounding temperature and pressure
        // (e.g. 23.6 gives "24") and mapping the level word to the air-quality label at the same
        // index ("二级" is index 1, giving "良"). A level outside the five makes indexOf return -1,
        // and get() then throws.
        JSONObject sk = answer.getJSONObject("zdskView"), air = answer.getJSONObject("airQualityView");
        List<String> levels = Arrays.asList("一级", "二级", "三级", "四级", "五级");
        String level = Arrays.asList("优", "良", "轻度污染", "中度污染", "严重污染").get(levels.indexOf(air.getString("level")));
        return new ArrayList<>(Arrays.asList("" + Math.round(sk.getDouble("temperature")), "℃",
                "空气质量：" + air.getString("aqi") + "  " + level,
                sk.getString("rain") + "mm/h", "降雨", Math.round(sk.getDouble("press")) + "hPa", "气压",
                sk.getString("wind_direction_cn"), "风向", sk.getString("wind"), "风力", sk.getString("humidity") + "%", "湿度",
                "未来几天"));
    }

    /** The server's answer for a city, asked directly. */
    private static String answer(String cityCode) throws Exception {
        // Queries the server on port 10131 directly, outside the app, and decodes the whole body
        // as UTF-8.
        try (InputStream in = new URL("http://weather-api.example:10131/wuhanInterface/sysMain/mainquery?cityCode="
                + cityCode).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The receipt time stored with a city's answer. */
    private static long storedStamp(String cityCode) {
        // update_time is stored as a decimal string of a long.
        return Long.parseLong(stored(cityCode, "update_time"));
    }

    /** A column of a saved city's row. */
    private static String stored(String cityCode, String column) {
        try (Cursor c = MainApplication.sqlHelper.getDB().rawQuery(
                "select " + column + " from mySaveCitys where id=?", new String[]{cityCode})) {
            // Fails the test when mySaveCitys has no row for the city code.
            assertTrue(c.moveToFirst());
            return c.getString(0);
        }
    }

    private static int checkedDot(Activity menu) {
        RadioGroup dots = (RadioGroup) menu.findViewById(R.id.rg_city);
        // The index of the checked button among the group's children, which is the page index
        // because there is one dot per page.
        return dots.indexOfChild(dots.findViewById(dots.getCheckedRadioButtonId()));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theTrendGivenNewDaysDrawsAsOneMadeWithThem() {
        TrendView changed = trend(days(30, 10), TrendView.STYLE.straight, null, 0);
        // changeUI on a view built from other days must draw exactly what a view built with the
        // new days draws.
        changed.changeUI(days(22, 18));
        assertTrue(drawn(trend(days(22, 18), TrendView.STYLE.straight, null, 0)).sameAs(drawn(changed)));
    }

    @Test
    public void aCurvedTrendDashedBeforeOrAfterADayDrawsItsOtherSideWhole() {
        // the fourth day's column is centred at x = 350
        Bitmap whole = drawn(trend(days(30, 10), TrendView.STYLE.bight, null, 0));
        // Seven 100 px columns put the centres at 50, 150 … 650. The 340–360 band around day 4 is
        // left out because both drawings may differ there.
        Bitmap before = drawn(trend(days(30, 10), TrendView.STYLE.bight, "05-04", TrendView.POSITION.before));
        Bitmap after = drawn(trend(days(30, 10), TrendView.STYLE.bight, "05-04", TrendView.POSITION.after));
        assertFalse(cut(whole, 0, 340).sameAs(cut(before, 0, 340)));
        assertTrue(cut(whole, 360, 700).sameAs(cut(before, 360, 700)));
        // When dashed after day 4, the picture stays whole up to 440, just short of day 5's centre
        // at 450, and differs from 460 on.
        assertTrue(cut(whole, 0, 440).sameAs(cut(after, 0, 440)));
        assertFalse(cut(whole, 460, 700).sameAs(cut(after, 460, 700)));
    }

    @Test
    public void theSevenDayChartTakesTheHeightItIsGiven() {
        List<MultiDaysView.SevenDaysBean> days = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            days.add(new MultiDaysView.SevenDaysBean());
        }
        MultiDaysView chart = new MultiDaysView(RuntimeEnvironment.getApplication(), days);
        // Width UNSPECIFIED and height EXACTLY 600, so the measured height must be the one given
        // regardless of content.
        chart.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, chart.getMeasuredWidth(), chart.getMeasuredHeight());
        assertEquals(600, chart.getHeight());
        // The bitmap is discarded; drawing seven default beans must simply not throw.
        drawn(chart);
    }

    /** Seven days, dated 05-01 to 05-07, their highs and lows between the two temperatures given. */
    private static List<ForecastData> days(int high, int low) {
        List<ForecastData> days = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            // Gson accepts the unquoted keys and single quotes. i % 2 * 2 alternates the days:
            // days(30, 10) gives 30/10, 28/12, 30/10, and so on.
            days.add(new Gson().fromJson("{date:'05-0" + (i + 1) + "',week:'周" + "一二三四五六日".charAt(i)
                    + "',topTemp:" + (high - i % 2 * 2) + ",lowTemp:" + (low + i % 2 * 2) + "}", ForecastData.class));
        }
        return days;
    }

    /** A 700 by 400 trend with a row of weekdays, a temperature line and a line with temperatures, laid out. */
    private static TrendView trend(List<ForecastData> days, int style, String dashedDate, int dashedType) {
        // Laid out at exactly 700 by 400, so x positions are fixed and bitmaps from different
        // views compare pixel for pixel.
        TrendView trend = new TrendView(RuntimeEnvironment.getApplication(), new int[]{1, 6, 16}, new int[]{10, 40, 40},
                new int[]{R.color.colorTextforTQYB, R.color.colorGray, R.color.colorGray}, new int[]{15, 15, 15}, days);
        trend.setLineColor(R.color.colorLowTemp, R.color.colorLowTemp);
        trend.setPointColor(R.color.colorLowTemp, R.color.colorLowTemp, 6);
        trend.setStyles(style);
        trend.setDashed(dashedDate, dashedType);
        trend.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        trend.layout(0, 0, 700, 400);
        return trend;
    }

    private static Bitmap drawn(View view) {
        // The view must already be laid out; a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The columns of a picture from one x to another. */
    private static Bitmap cut(Bitmap bitmap, int fromX, int toX) {
        // toX is exclusive, so cut(b, 360, 700) takes 340 columns.
        return Bitmap.createBitmap(bitmap, fromX, 0, toX - fromX, bitmap.getHeight());
    }
}
