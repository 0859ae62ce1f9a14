/*
 * Sets up app-wide state when the main process starts: device and screen details, the bundled city
 * database, the map SDK with a location client, and a storage directory. Results live in static
 * fields that other code reads directly. Location fixes arrive through a callback that updates
 * lat/lon and, once a fix carries an address, matches it against the city table in getLocData.
 * After a match sets isLocation, the next addressed fix stops updates. insertDB then stores the
 * matched city as the located-city row of the saved-cities table. Static helpers show and close
 * one shared progress dialog, with an optional delayed close.
 */
package com.ixtavo.wuhan;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.SDKInitializer;
import com.tools.BdLocations;
import com.tools.CrashHandler;
import com.tools.DeviceUuidFactory;
import com.tools.Sql;
import com.tools.SqlHelper;
import com.tools.Tools;
import com.views.My_ProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MainApplication extends Application {
    public static String versions;//版本号
    public static String device_code;//设备号
    public static String api_level;//API 版本
    public static String phone_model;//手机型号号
    public static String phone_brand;//品牌
    /**
     * Filled by initDevice from DeviceUuidFactory; stays empty in processes where onCreate returns
     * early.
     */
    public static String DEVICE_CODE = "";//应用程序的伪IMEI码
    /**
     * 0 below API 19; otherwise measured by Tools.getBarHeight.
     */
    public static int statusBarHeight;//电池栏高度

    public static int Windows_W;//窗口宽度
    public static int Windows_H;//窗口高度
    public static float DENSITY;//系统默认像素密度

    public static String UserId;//保存登录后的id
    public static String Token;//保存登陆后会话ＩＤ
    public static String AppPath;//应用程序存储的目录

    /**
     * At most one dialog is tracked here; opening another dismisses the current one first.
     */
    private static My_ProgressDialog myProgerssDialog = null;
    static DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Any key event, the back key included, closes the dialog at once; returning false
            // lets the dialog still handle the key itself.
            closePragressDialog(false);
            return false;
        }
    };

    /**
     * msg.what is ignored. A delayed close dismisses the current dialog; opening a new dialog
     * drops a pending delayed close first.
     */
    private static Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (myProgerssDialog != null) {
                myProgerssDialog.dismiss();
                myProgerssDialog = null;
            }
        }
    };

    public static void openPragressDialog(Context context, DialogInterface.OnKeyListener onkeyListener, String mess) {
        // Without this, a close requested up to 500 ms earlier would fire after the new dialog
        // exists and dismiss it.
        handler.removeMessages(123);
        if (myProgerssDialog != null) {
            closePragressDialog(false);
        }
        // Null or empty text falls back to the default loading label.
        if (mess == null || mess.equals("")) {
            myProgerssDialog = new My_ProgressDialog(context, "加载中...");
        } else {
            myProgerssDialog = new My_ProgressDialog(context, mess);
        }
        myProgerssDialog.setCanceledOnTouchOutside(false);
        // Touches outside are ignored, but the back key can still cancel the dialog.
        myProgerssDialog.setCancelable(true);
        // A caller's listener replaces the default one entirely, so the automatic close on key
        // events no longer applies.
        if (onkeyListener != null) {
            myProgerssDialog.setOnKeyListener(onkeyListener);
        } else {
            myProgerssDialog.setOnKeyListener(keyListener);
        }
        // A failure to show is ignored; the field still holds the new dialog, so a later close
        // dismisses it.
        try {
            myProgerssDialog.show();
        } catch (Exception e) {

        }
    }

    public static void closePragressDialog(boolean isdelay) {
        if (isdelay) {
            // The handler dismisses whatever dialog is current when the 500 ms message arrives,
            // unless openPragressDialog removed the message first.
            handler.sendEmptyMessageDelayed(123, 500);
        } else {
            if (myProgerssDialog != null) {
                myProgerssDialog.dismiss();
                myProgerssDialog = null;
            }
        }
    }

    /**
     * Defaults used until the first fix overwrites them in the location callback.
     */
    public static double lon = 117.200983;//经度
    public static double lat = 39.084158;//纬度
    public static BDLocation bdLocationData;
    public static String locCityName = "";//定位城市名称
    public static String locCityId = "";//定位城市ID
    /**
     * Set together with locCityId by getLocData and written to the saved-city row by insertDB.
     */
    private static String stationCode = "";

    public static boolean isOpen = false;//是否已打开app了

    private Handler mHandler;//通知其他界面更新

    /**
     * Created in onCreate, so it stays null in processes that skip setup.
     */
    public static List<Activity> listAcitivity;

    public static SqlHelper sqlHelper = null;
    /**
     * The same name is used to write the raw city data and to open it with SqlHelper.
     */
    private final String DBName = "my_city_and_other_db";

    /**
     * 表名称 所有城市
     */
    public static final String TableNameAllCity = "lscity";
    /**
     * 表字段 所有城市
     */
    public static final String[] TableNameAllCity_field = {"city_name", "province_name", "province_code",
            "target_code", "target_name", "target_level", "province_py", "target_py",
            "target_lat", "target_lng", "target_pinyin", "city_code", "station_code"};
    /**
     * 表名称 我保存的城市
     */
    public static final String TableNameMySaveCity = "mySaveCitys";
    /**
     * 表字段 我保存的城市
     */
    public static final String[] TableNameMySaveCity_field = {"id", "cityName", "isLocCity", "json", "update_time", "station_code"};

    private BdLocations myLocation;
    /**
     * Set true by the first city match in getLocData; nothing in this class resets it.
     */
    public static boolean isLocation = false;

    @Override
    public void onCreate() {
        super.onCreate();

        int pid = android.os.Process.myPid();
        // getAppName returns null when no process has this pid or its name does not resolve to an
        // installed package, and a null name also skips all setup below.
        String processAppName = getAppName(this, pid);
        // 只在应用主进程中进行初始化
        if (processAppName == null || !processAppName
                .equalsIgnoreCase(this.getPackageName())) {
            return;
        }

        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());
        listAcitivity = new ArrayList<Activity>();

        Token = "";
        UserId = "";
        initDevice(this);
        // Must precede the SqlHelper below, which opens the same database name.
        Tools.writeDB(this, R.raw.city, DBName);
        sqlHelper = new SqlHelper(this, DBName);


        // The map SDK is initialised before initBDLocation, which starts location requests
        // straight away.
        SDKInitializer.initialize(this);
        initBDLocation();



        //初始化应用程序地址
        AppPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separatorChar + getPackageName();
        File file = new File(AppPath);
        if (!file.exists()) {
            // mkdir creates only the last directory level, and its result is not checked.
            file.mkdir();
        }
    }

    /**
     * Scans the running processes for pID and returns that process's name only when the package
     * manager resolves it as an installed application; every other case yields null.
     */
    private String getAppName(Context pContext, int pID) {
        String processName = null;
        ActivityManager am = (ActivityManager) pContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        Iterator<ActivityManager.RunningAppProcessInfo> iterator = processes.iterator();
        PackageManager pm = pContext.getPackageManager();
        while (iterator.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = iterator.next();
            try {
                if (info.pid == pID) {
                    // 进程名不是已安装应用的包名时会抛出异常，继续查找
                    pm.getApplicationLabel(pm.getApplicationInfo(info.processName, PackageManager.GET_META_DATA));
                    processName = info.processName;
                    return processName;
                }
            } catch (Exception e) {
            }
        }
        return processName;
    }


    /**
     * 百度地图
     */
    private void initBDLocation() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        myLocation = new BdLocations(this);
        // The vibrator and the listener are both handed over before startLocation is called.
        myLocation.setVibrator(vibrator);
        myLocation.setListener(new BdLocations.LocationInterface() {
            @Override
            public void sendLocationMsg(Message message) {
                // Each fix replaces bdLocationData and lat/lon. A fix with an address stops updates
                // once a city has matched (isLocation is true); until then it retries the match.
                bdLocationData = message.getData().getParcelable("location");
                if (bdLocationData != null) {
                    lat = bdLocationData.getLatitude();
                    lon = bdLocationData.getLongitude();
                }
                Tools.showLog("DDD=" + bdLocationData);
                if (bdLocationData != null && bdLocationData.getAddress() != null) {
                    if (isLocation) {
                        myLocation.stopLocation();
                    } else {
                        getLocData(bdLocationData);
                    }
                }
            }
        });
        // Updates keep arriving until a fix with an address comes in after a city has matched.
        myLocation.startLocation();
    }

    private void initDevice(Context context) {
        // Only NameNotFoundException is caught; any other exception thrown in this block
        // propagates out of onCreate.
        try {
            // versionCode is stored as a decimal string, e.g. 12 becomes "12".
            versions = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionCode + "";
            api_level = Build.VERSION.SDK_INT + "";
            phone_model = Build.MODEL;
            phone_brand = Build.BRAND;
            DeviceUuidFactory deviceFactory = new DeviceUuidFactory(this);
            DEVICE_CODE = deviceFactory.getDeviceUuid().toString();
            Windows_W = getResources().getDisplayMetrics().widthPixels;
            Windows_H = getResources().getDisplayMetrics().heightPixels;
            DENSITY = getResources().getDisplayMetrics().density;
            if (android.os.Build.VERSION.SDK_INT >= 19) {
                statusBarHeight = Tools.getBarHeight(this);
            } else {
                statusBarHeight = 0;
            }
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            device_code = manager.getDeviceId();

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 给与数据 更新其他界面
     *
     * @param handler
     */
    public void setHandler(Handler handler) {
        // The handler is only stored and returned by getHandler; nothing in this class posts to
        // it.
        mHandler = handler;
    }

    /**
     * 获取通知其他界面更新的Handler
     *
     * @return
     */
    public Handler getHandler() {
        return mHandler;
    }


    /**
     * 获取定位城市的信息 并保存
     */
    private synchronized void getLocData(final BDLocation location) {
        // Each address part needs at least two characters, because the first two characters of the
        // province and the city form the search prefixes.
        if (location == null ||
                location.getProvince() == null ||
                location.getCity() == null ||
                location.getDistrict() == null ||
                location.getProvince().length() < 2 ||
                location.getCity().length() < 2 ||
                location.getDistrict().length() < 2) {
            return;
        }
        //location.getProvince() 如  陕西省
        //		location.getCity() 如  渭南市
        //		location.getDistrict() 如  县
        String provinceTemp = location.getProvince().substring(0, 2).replace("'", "''");
        String cityTemp = location.getCity().substring(0, 2).replace("'", "''");
        // Selects rows whose province_name starts with the province prefix or whose city_name
        // starts with the city prefix, sorted by target_name descending, so the first match in
        // that order wins.
        String sqlStr = "SELECT * FROM main." + TableNameAllCity + " WHERE "
                + TableNameAllCity_field[1] + " LIKE '" + provinceTemp + "%'  OR "
                + TableNameAllCity_field[0] + " LIKE '" + cityTemp + "%' ORDER BY "
                + TableNameAllCity_field[4] + " DESC ";
        // Rows are read by the TableNameAllCity_field positions: 3 is target_code, 4 is
        // target_name and 12 is station_code.
        final ArrayList<String[]> queryList = Sql.queryList(sqlHelper, sqlStr);
        int i;
        /**
         * 根据区县查询
         */
        for (i = 0; i < queryList.size(); i++) {
            if (location.getDistrict().contains(queryList.get(i)[4])) {
                locCityId = queryList.get(i)[3];
                locCityName = queryList.get(i)[4];
                stationCode = queryList.get(i)[12];
                isLocation = true;
                return;
            }
        }

        /**
         * 根据市查询
         */
        for (i = 0; i < queryList.size(); i++) {
            if (location.getCity().contains(queryList.get(i)[4])) {
                locCityId = queryList.get(i)[3];
                locCityName = queryList.get(i)[4];
                stationCode = queryList.get(i)[12];
                isLocation = true;
                return;
            }
        }
    }

    /**
     * 插入定位城市信息
     */
    public static void insertDB() {
        // First checks whether the current located city is already stored as the located row; if
        // it is, nothing is written.
        String isExitLocSql = "select * from main." + TableNameMySaveCity + " where id=" + locCityId + " and isLocCity='y'";
        boolean isLocCitySaved = Sql.queryIsExitData(sqlHelper, isExitLocSql);
        if (!isLocCitySaved) {
            String isExitSql = "select * from main." + TableNameMySaveCity + " where isLocCity='y'";
            // If another located row exists it is overwritten rather than a second one added; e.g.
            // stored id 101 and new id 102 turn that row into 102.
            boolean hasLocCity = Sql.queryIsExitData(sqlHelper, isExitSql);
            ContentValues updateValues = new ContentValues();
            updateValues.put(TableNameMySaveCity_field[0], locCityId);
            updateValues.put(TableNameMySaveCity_field[1], locCityName);
            updateValues.put(TableNameMySaveCity_field[2], "y");
            // json and update_time are reset to empty, so data cached for the previous city is not
            // kept.
            updateValues.put(TableNameMySaveCity_field[3], "");
            updateValues.put(TableNameMySaveCity_field[4], "");
            updateValues.put(TableNameMySaveCity_field[5], stationCode);
            if (hasLocCity) {
                Sql.updataOneData(sqlHelper, "main." + TableNameMySaveCity, updateValues, "isLocCity=?", new String[]{"y"});
            } else {
                Sql.insertOneData(sqlHelper, "main." + TableNameMySaveCity, updateValues);
            }
        }
    }
}
