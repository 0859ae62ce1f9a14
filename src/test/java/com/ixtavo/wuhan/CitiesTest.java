/*
 * Runs the city screens end to end under Robolectric. Each test starts through home(), then drives
 * the city list and the add-city screen with clicks, text entry and synthetic drags. Screen
 * changes go through Host: next() yields the activity just opened, and returnResult(child, parent)
 * is called once the child is finishing, after which the parent is checked. Assertions read both
 * the views and the mySaveCitys table through Sql.queryListNewJSON, whose rows carry the city name
 * at index 1 and the stored forecast JSON at index 3.
 */
package com.ixtavo.wuhan;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bean.CityBean;
import com.ixtavo.wuhan.activitys.AddCityActivity;
import com.ixtavo.wuhan.activitys.CityManageActivity;
import com.ixtavo.wuhan.activitys.MenuFragmentActivity;
import com.tools.Sql;
import com.views.SwipeListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Home's + (CityManageActivity) and its + (AddCityActivity): the saved cities, deleting, adding. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // as StartTest: one sandbox, so one stand-in server on its port
public class CitiesTest {

    @Test
    public void listsTheSavedCitiesWithTheirStoredForecastsAndATapGoesHomeOnThatCity() throws Exception {
        Activity menu = home();
        Activity manage = openCityManage(menu);
        ListView list = manage.findViewById(R.id.listSelectCity);
        // Child count equals row count here because both saved cities are on screen; the located
        // city, code 420111, comes first.
        assertEquals(2, list.getChildCount());
        assertEquals("洪山\n（当前位置）", text(list.getChildAt(0), R.id.tv_cityName));
        assertEquals("武汉", text(list.getChildAt(1), R.id.tv_cityName));
        // today, tomorrow and the day after, from each city's stored answer
        int[] temps = {R.id.tv_temp1, R.id.tv_temp2, R.id.tv_temp3};
        String[] codes = {"420111", "420100"};
        // Each cell is compared with the answer stored in the database, not a fixed string, so the
        // expected text follows the current date.
        for (int row = 0; row < 2; row++) {
            for (int day = 0; day < 3; day++) {
                assertEquals(stored(codes[row], day), text(list.getChildAt(row), temps[day]));
            }
        }
        // The column headers name tomorrow and the day after by weekday; on a Monday they read 周二
        // and 周三.
        assertEquals("周" + weekday(1), text(manage.getWindow().getDecorView(), R.id.textTomorrow));
        assertEquals("周" + weekday(2), text(manage.getWindow().getDecorView(), R.id.textAcquired));

        // Clicking the row's weather area, not the list item, is what sends home to that city.
        list.getChildAt(1).findViewById(R.id.layout_city_weather).performClick();
        assertTrue(manage.isFinishing());
        Host.returnResult(manage, menu);
        // Row 1 becomes page 1: the list order and the pager order match.
        assertEquals(1, ((ViewPager) menu.findViewById(R.id.vp_weather)).getCurrentItem());
        assertEquals("武汉", text(menu.getWindow().getDecorView(), R.id.tv_cityName));
        // the warning bar lists that city's two warnings
        assertEquals(2, warningsListed(menu));
    }

    @Test
    public void aTappedHotCityIsAddedAndHomeShowsItsPageAndDot() throws Exception {
        final Activity menu = home();
        Activity manage = openCityManage(menu);
        Activity add = openAddCity(manage);
        // the hot grid: 武汉 and its 13 districts
        assertEquals(14, ((GridView) add.findViewById(R.id.gridGvHot)).getAdapter().getCount());
        // The tap finishes AddCityActivity, and its result in turn finishes CityManageActivity, so
        // both returns are needed before home changes.
        tapHot(add, "江夏");
        assertTrue(add.isFinishing());
        Host.returnResult(add, manage);
        assertTrue(manage.isFinishing());
        Host.returnResult(manage, menu);

        assertEquals(3, ((ViewPager) menu.findViewById(R.id.vp_weather)).getAdapter().getCount());
        // The new city is appended as the last page, becomes the current one, and its dot is
        // checked.
        assertEquals(2, ((ViewPager) menu.findViewById(R.id.vp_weather)).getCurrentItem());
        RadioGroup dots = menu.findViewById(R.id.rg_city);
        assertEquals(3, dots.getChildCount());
        assertTrue(((RadioButton) dots.getChildAt(2)).isChecked());
        assertEquals("江夏", text(menu.getWindow().getDecorView(), R.id.tv_cityName));
        // the new page asks for its forecast
        assertTrue(Host.waitUntil(() -> pagesShown(menu) == 3));
        // The located city sorts first by isLocCity; the others come in the order the database
        // returns them.
        assertEquals(Arrays.asList("洪山", "武汉", "江夏"), savedNames());
    }

    @Test
    public void searchFindsCitiesByNamePinyinAndShortPinyinGroupedByProvinceAndAddsOne() throws Exception {
        Activity menu = home();
        Activity manage = openCityManage(menu);
        Activity add = openAddCity(manage);
        EditText search = add.findViewById(R.id.editTextSearch);
        ExpandableListView results = add.findViewById(R.id.exListViewCity);
        // Clicking the search box swaps the hot grid for the result list before anything is typed.
        search.performClick();
        assertEquals(View.GONE, add.findViewById(R.id.gridGvHot).getVisibility());
        assertEquals(View.VISIBLE, results.getVisibility());

        // A query that matches nothing leaves no groups and shows tv_nodata.
        search.setText("xyz");
        assertEquals("[]", found(results));
        assertEquals(View.VISIBLE, add.findViewById(R.id.tv_nodata).getVisibility());
        search.setText("江");
        assertEquals("[湖北: 江岸, 江汉, 江夏]", found(results));
        assertEquals(View.GONE, add.findViewById(R.id.tv_nodata).getVisibility());
        // The full pinyin finds the same three cities as the character did.
        search.setText("jiang");
        assertEquals("[湖北: 江岸, 江汉, 江夏]", found(results));
        // short pinyin; what is neither a letter nor a Chinese character is dropped from the box
        search.setText("qk1");
        assertEquals("qk", search.getText().toString());
        assertEquals("[湖北: 硚口]", found(results));
        // Group 0, child 0 is the only result, 硚口.
        tapResult(results, 0, 0);
        assertTrue(add.isFinishing());
        Host.returnResult(add, manage);
        Host.returnResult(manage, menu);
        assertEquals(3, ((ViewPager) menu.findViewById(R.id.vp_weather)).getAdapter().getCount());
        assertEquals("硚口", text(menu.getWindow().getDecorView(), R.id.tv_cityName));
        assertEquals(Arrays.asList("洪山", "武汉", "硚口"), savedNames());
    }

    @Test
    public void aSwipedRowDeletesItsCityButNotTheLocatedCityNorWuhan() throws Exception {
        Activity menu = home();
        addHot(menu, "江夏");
        Activity manage = openCityManage(menu);
        ListView list = manage.findViewById(R.id.listSelectCity);
        // With 江夏 added there are three rows: 洪山, 武汉, 江夏.
        assertEquals(3, list.getChildCount());

        // Rows 0 and 1 open and take the delete tap, but only show a toast; the adapter keeps
        // three rows.
        swipeAndDelete(list, 0);
        assertEquals("定位城市不能删除", ShadowToast.getTextOfLatestToast());
        swipeAndDelete(list, 1);
        assertEquals("默认城市不能删除", ShadowToast.getTextOfLatestToast());
        assertEquals(3, list.getAdapter().getCount());
        swipeAndDelete(list, 2);
        // Idle lets the deletion reach the adapter before it is counted.
        Host.idle();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(Arrays.asList("洪山", "武汉"), savedNames());

        // Leaving by the back button makes home drop the deleted city's page and dot.
        manage.findViewById(R.id.image_back).performClick();
        Host.returnResult(manage, menu);
        assertEquals(2, ((ViewPager) menu.findViewById(R.id.vp_weather)).getAdapter().getCount());
        assertEquals(2, ((RadioGroup) menu.findViewById(R.id.rg_city)).getChildCount());
        assertEquals("洪山", text(menu.getWindow().getDecorView(), R.id.tv_cityName));

        // a swipe back from the left edge leaves as the back key does: home drops the deleted city too
        addHot(menu, "汉阳");
        manage = openCityManage(menu);
        swipeAndDelete((ListView) manage.findViewById(R.id.listSelectCity), 2);
        // The drag starts in the edge strip and must end past a third of the width for
        // SwipeBackLayout to send the back key.
        Host.swipeRight(manage, 5, 0.6f);
        assertTrue(manage.isFinishing());
        Host.returnResult(manage, menu);
        assertEquals(2, ((ViewPager) menu.findViewById(R.id.vp_weather)).getAdapter().getCount());
        assertEquals(Arrays.asList("洪山", "武汉"), savedNames());

        // the city in view (汉阳) deleted and the next one (江夏) tapped: the page in view, now 江夏's, has its header and warning
        addHot(menu, "汉阳");
        addHot(menu, "江夏");
        manage = openCityManage(menu);
        ((ListView) manage.findViewById(R.id.listSelectCity)).getChildAt(2).findViewById(R.id.layout_city_weather).performClick();
        Host.returnResult(manage, menu);
        manage = openCityManage(menu);
        list = manage.findViewById(R.id.listSelectCity);
        // Deleting row 2 moves 江夏 up into row 2, which is then tapped.
        swipeAndDelete(list, 2);
        list.getChildAt(2).findViewById(R.id.layout_city_weather).performClick();
        Host.returnResult(manage, menu);
        assertEquals(2, ((ViewPager) menu.findViewById(R.id.vp_weather)).getCurrentItem());
        assertEquals("江夏", text(menu.getWindow().getDecorView(), R.id.tv_cityName));
        assertTrue(Host.waitUntil(() -> Host.texts(menu.findViewById(R.id.layoutRL_warn)).contains("雷电黄色预警信号")));
        // One warning is listed here, against two for 武汉 in the first test.
        assertEquals(1, warningsListed(menu));
    }

    @Test
    public void citiesAddedBySearchAndFromTheHotGridOpenTheirOwnPagesFromTheList() throws Exception {
        Activity menu = home();
        Activity manage = openCityManage(menu);
        Activity add = openAddCity(manage);
        ((EditText) add.findViewById(R.id.editTextSearch)).setText("hy");
        tapResult((ExpandableListView) add.findViewById(R.id.exListViewCity), 0, 0);
        Host.returnResult(add, manage);
        Host.returnResult(manage, menu);
        addHot(menu, "青山");
        // Reads the third column of the row for the city added by search.
        assertEquals("n", Sql.queryListNewJSON(MainApplication.sqlHelper, "select * from mySaveCitys where cityName='汉阳'").get(0)[2]);

        // Rows 2 and 3 are the searched city and the hot city; each must open its own page index.
        for (int row = 2; row < 4; row++) {
            manage = openCityManage(menu);
            ListView list = manage.findViewById(R.id.listSelectCity);
            String name = text(list.getChildAt(row), R.id.tv_cityName);
            list.getChildAt(row).findViewById(R.id.layout_city_weather).performClick();
            Host.returnResult(manage, menu);
            assertEquals(row, ((ViewPager) menu.findViewById(R.id.vp_weather)).getCurrentItem());
            assertEquals(name, text(menu.getWindow().getDecorView(), R.id.tv_cityName));
        }
    }

    @Test
    public void aCitySavedAlreadyAndATenthCityAreRefused() throws Exception {
        Activity menu = home();
        Activity add = openAddCity(openCityManage(menu));
        // 武汉 is already saved as the default city, so the tap only shows a toast.
        tapHot(add, "武汉");
        assertEquals("该城市已添加", ShadowToast.getTextOfLatestToast());
        // Clearing the toast record makes the next assertion see a new toast rather than this one.
        ShadowToast.reset();
        EditText search = add.findViewById(R.id.editTextSearch);
        // hs finds 洪山, the located city, which also counts as already added.
        search.setText("hs");
        tapResult((ExpandableListView) add.findViewById(R.id.exListViewCity), 0, 0);
        assertEquals("该城市已添加", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());

        // Seven more cities bring the total to nine with 洪山 and 武汉.
        for (String name : new String[]{"江岸", "江汉", "硚口", "汉阳", "武昌", "青山", "东西湖"}) {
            addHot(menu, name);
        }
        assertEquals(9, savedNames().size());
        add = openAddCity(openCityManage(menu));
        // The tenth city is refused from the grid and from search alike, and the screen stays
        // open.
        tapHot(add, "汉南");
        assertEquals("最多只能添加9个城市", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        search = add.findViewById(R.id.editTextSearch);
        search.setText("hn");
        tapResult((ExpandableListView) add.findViewById(R.id.exListViewCity), 0, 0);
        assertEquals("最多只能添加9个城市", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertEquals(9, savedNames().size());
    }

    /** Taps the warning bar; the number of warnings the list opened shows. */
    private static int warningsListed(Activity menu) throws Exception {
        menu.findViewById(R.id.layoutRL_warn).performClick();
        // getCount counts adapter items, including any not on screen.
        return ((ListView) Host.next().findViewById(R.id.list_live_weather)).getCount();
    }

    /** Launch, the splash's 2 s, the menu on tab 0, both saved cities' answers shown (and stored). */
    private static Activity home() throws Exception {
        Host.install();
        Host.launch();
        Host.advance(2000);
        final Activity menu = Host.next();
        assertTrue(menu instanceof MenuFragmentActivity);
        assertTrue(Host.waitUntil(() -> pagesShown(menu) == 2));
        return menu;
    }

    private static Activity openCityManage(Activity menu) throws Exception {
        menu.findViewById(R.id.image_add).performClick();
        Activity manage = Host.next();
        assertTrue(manage instanceof CityManageActivity);
        // Idle lets the screen build and lay out its list before callers read the list's children.
        Host.idle();
        return manage;
    }

    private static Activity openAddCity(Activity manage) throws Exception {
        manage.findViewById(R.id.image_right).performClick();
        Activity add = Host.next();
        assertTrue(add instanceof AddCityActivity);
        Host.idle();
        return add;
    }

    /** Home → + → + → a hot city → back home. */
    private static void addHot(Activity menu, String name) throws Exception {
        Activity manage = openCityManage(menu);
        Activity add = openAddCity(manage);
        tapHot(add, name);
        Host.returnResult(add, manage);
        Host.returnResult(manage, menu);
    }

    private static void tapHot(Activity add, String name) {
        GridView grid = add.findViewById(R.id.gridGvHot);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each hot item is a String[] whose element 0 is the city name.
            if (((String[]) grid.getAdapter().getItem(i))[0].equals(name)) {
                // The child index is the adapter index minus the first visible position, and the
                // adapter index is also passed as the id.
                grid.performItemClick(grid.getChildAt(i - grid.getFirstVisiblePosition()), i, i);
                Host.idle();
                return;
            }
        }
        // A name not in the grid fails at once instead of letting the test go on without the tap.
        throw new AssertionError("no hot city " + name);
    }

    /** The search results as "province: city, city…" groups. */
    private static String found(ExpandableListView results) {
        Host.idle();
        List<String> groups = new ArrayList<>();
        ExpandableListAdapter a = results.getExpandableListAdapter();
        for (int g = 0; g < a.getGroupCount(); g++) {
            // Groups and children are both CityBean; the group's name is the province.
            StringBuilder s = new StringBuilder(((CityBean) a.getGroup(g)).getCityName() + ":");
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                s.append(c == 0 ? " " : ", ").append(((CityBean) a.getChild(g, c)).getCityName());
            }
            groups.add(s.toString());
        }
        return groups.toString();
    }

    private static void tapResult(ExpandableListView results, int group, int child) {
        Host.idle();
        // Converts group and child into ExpandableListView's flat position, which counts group
        // headers: with group 0 expanded, its child 0 is flat position 1.
        int flat = results.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        results.performItemClick(results.getChildAt(flat - results.getFirstVisiblePosition()), flat, child);
        Host.idle();
    }

    /** A finger drags the row from right to left; the row opens and its delete view is tapped. */
    private static void swipeAndDelete(ListView list, int position) {
        View row = list.getChildAt(position);
        // Vertical middle of the row, so the drag stays inside it.
        float y = row.getTop() + row.getHeight() / 2f;
        // Drags right to left across nearly the whole width, far more than half the right view, so
        // the release snaps the row open.
        Host.drag(list, list.getWidth() - 10, y, 10, y);
        // Once open, the row view is scrolled by exactly the right view's width.
        assertEquals(((SwipeListView) list).getRightViewWidth(), row.getScrollX());
        row.findViewById(R.id.item_right).performClick();
        Host.idle();
    }

    private static List<String> savedNames() {
        List<String> names = new ArrayList<>();
        // Column 1 is the city name.
        for (String[] row : Sql.queryListNewJSON(MainApplication.sqlHelper, "select * from mySaveCitys ORDER BY isLocCity DESC")) {
            names.add(row[1]);
        }
        return names;
    }

    /** "low~high°C" of the given day from the answer stored for the city. */
    private static String stored(String code, int day) throws Exception {
        // The code is the row's id, and column 3 holds that city's stored forecast JSON.
        String json = Sql.queryListNewJSON(MainApplication.sqlHelper, "select * from mySaveCitys where id=" + code).get(0)[3];
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, day);
        // Forecast dates are matched as MM-dd, so day 0 picks today's entry.
        String date = new SimpleDateFormat("MM-dd").format(c.getTime());
        JSONArray days = new JSONObject(json).getJSONArray("forecastDayViewList");
        for (int i = 0; i < days.length(); i++) {
            JSONObject d = days.getJSONObject(i);
            if (d.getString("date").equals(date)) {
                // Lowest and highest are rounded: 12.6 and 20.4 give "13~20°C".
                return Math.round(d.getDouble("lowest")) + "~" + Math.round(d.getDouble("highest")) + "°C";
            }
        }
        // A missing date fails with the stored JSON in the message.
        throw new AssertionError("no " + date + " in " + json);
    }

    private static String weekday(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, days);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting one indexes the string; Wednesday,
        // 4, gives index 3, 三.
        return "日一二三四五六".substring(c.get(Calendar.DAY_OF_WEEK) - 1, c.get(Calendar.DAY_OF_WEEK));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** How many city pages show their observation ("dd日HH时实况数据"). */
    private static long pagesShown(Activity menu) {
        // Counts texts anywhere in the window that end in 实况数据, one for each page that has shown
        // its data.
        return Host.texts(menu.getWindow().getDecorView()).stream().filter(t -> t.endsWith("实况数据")).count();
    }

    @Test
    public void anAddedCitysAnswerThatComesOnlyAfterHomeIsMadeAnewIsStillStored() throws Exception {
        Activity menu = home();
        Activity manage = openCityManage(menu);
        Activity add = openAddCity(manage);
        tapHot(add, "江夏");
        Host.returnResult(add, manage);
        // the phone turns as home comes back showing 江夏, whose page asks for its forecast
        menu.recreate();
        Host.returnResult(manage, menu);
        // The answer for id 420115 must be stored, whichever page receives it.
        assertTrue(Host.waitUntil(() -> !Sql.queryListNewJSON(MainApplication.sqlHelper,
                "select * from mySaveCitys where id=420115").get(0)[3].isEmpty()));
        Thread.sleep(300); // time for the second answer, the old page's or the new one's
        // Advancing the clock runs pending delayed work, so a late answer is handled before the
        // method returns.
        Host.advance(1000);
    }
}
