/*
 * Builds the HTTP endpoint strings for the weather backend by appending fixed paths and query
 * parameters to one base address. Every method concatenates onto OUTSIDE_URL, which is derived
 * from IP, and the image base uses IP directly with its own path. Parameter values are appended
 * exactly as given, with no URL encoding.
 */
package com.config;

public class ConfigUrl {

    private static final String IP = "http://weather-api.example:10131/";
    /**
     * Public and non-final, so it can be reassigned at run time; each builder below reads its
     * current value when called.
     */
    public static String OUTSIDE_URL = IP + "wuhanInterface/";

    /**
     * Token
     */
    public static String Token = "YOUR_API_TOKEN";
    /**
     * Computed once from IP at class load, so it does not follow later changes to OUTSIDE_URL.
     */
    public static String getShiJingImgUrl = IP + "wuhanUpload/disaster/";

    /**
     * 获取地址信息
     * @param cityCode 地址ID
     * @param lon 经度
     * @param lat 纬度
     * @return
     */
    public static String getHomeForecastURL(String cityCode, double lon, double lat) {
        // Doubles use Java's default text form; e.g. cityCode "A", lon 114.3 and lat 30.6 give
        // sysMain/mainquery?cityCode=A&lon=114.3&lat=30.6.
        return OUTSIDE_URL + "sysMain/mainquery?cityCode=" + cityCode + "&lon=" + lon + "&lat=" + lat;
    }

    public static String getHomeForecastURL(String cityCode) {
        return OUTSIDE_URL + "sysMain/mainquery?cityCode=" + cityCode;
    }

    /**
     * 获取旅游的地址
     *
     * @return
     */
    public static String getTourismURL() {
        return OUTSIDE_URL + "scenic/getNearScenicInfo";
    }

    /**
     * 武汉科普
     *
     * @return
     */
    public static String getDocumentURL() {
        return OUTSIDE_URL + "science/getScienceInfo";
    }


    /**
     * 天气预警
     *
     * @return
     */
    public static String getGisWarnURL() {
        return OUTSIDE_URL + "alarm/listAllAlarm";
    }

    /**
     * 气象预警列表
     *
     * @return
     */
    public static String getWarnListURL() {
        return OUTSIDE_URL + "alarm/listAlarmAction";
    }


    /**
     * 城市管理站点的实况
     *
     * @return
     */
    public static String getGisSKURL() {
        return OUTSIDE_URL + "stationSK";
    }


    /**
     * 实况详情
     *
     * @return
     */
    public static String getSKURL(String cityId, String time) {
        // Both values become path segments, so a slash inside either adds extra segments.
        return OUTSIDE_URL + "sk12hours/" + cityId + "/" + time;
    }

    /**
     * 获取实况的实况列表
     *
     * @return
     */
    public static String getListDisastersURL(int page, int row) {
        // Page and row are passed through unchecked.
        return OUTSIDE_URL + "disaster/listDisasters?page=" + page + "&row=" + row;
    }


    /**
     * 上传实况图片
     *
     * @return
     */
    public static String getUploadDisasterPicURL() {
        return OUTSIDE_URL + "disaster/uploadDisasterPic";
    }

    /**
     * 道路气象站观测信息
     *
     * @return
     */
    public static String getTrafficURL() {
        return OUTSIDE_URL + "traffic/getTrafficWeather";
    }


    /**
     * 景区站观测信息
     *
     * @return
     */
    public static String getScenicURL() {
        return OUTSIDE_URL + "scenic/getScenicInfo";
    }

    /**
     * 手机设备信息
     *
     * @return
     */
    public static String getDeviceURL() {
        return OUTSIDE_URL + "deviceInfo/saveDeviceInfos";
    }

    public static String getUpdateAppURL() {
        return OUTSIDE_URL + "deviceInfo/isNewVersion";
    }


    /**
     * 武汉所有地区的天气(气象预报)
     *
     * @return
     */
    public static String getForecastGisURL() {
        return OUTSIDE_URL + "forecast/query";
    }


    /**
     * 站点预报
     *
     * @return
     */
    public static String getForecastURL() {
        return OUTSIDE_URL + "forecast/getForecastWHExactByStaion";
    }


    /**
     * 通过城市ID列表获取城市的预报列表
     *
     * @return
     */
    public static String getCityManagerForecastURL(String[] cityCodes) {
        // Each code is followed by a comma and the trailing comma is then cut, so {"a","b"} yields
        // "a,b" and the URL ends with cityCode[]=a,b.
        StringBuffer stringBuffer = new StringBuffer();
        int len = cityCodes.length;
        for (int i = 0; i < len; i++) {
            stringBuffer.append(cityCodes[i]);
            stringBuffer.append(",");
        }
        int end = stringBuffer.length();
        // With an empty array the buffer length is 0, so this becomes delete(-1, 0), which throws
        // StringIndexOutOfBoundsException.
        stringBuffer.delete(end - 1, end);
        return OUTSIDE_URL + "forecast/getForecastCN?cityCode[]=" + stringBuffer.toString();
    }


    /**
     * 启动页
     * @return
     */
    public static String getAppInfo(){
        return  OUTSIDE_URL + "appinfo/query";
    }

}
