/*
 * Gson maps the home forecast response onto public fields: warnings, current observations, the
 * list of days and air quality. Each field is null when its key is absent. The nested classes are
 * static and Serializable, so the whole tree can be written out together with its CityBean.
 */
package com.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Home forecast of one city (sysMain/mainquery), parsed with Gson: field names are the JSON keys.
 * Serializable because it is held by CityBean, which travels in intents.
 */
public class ForecastDatas implements Serializable {
    /**
     * Every nested class declares its own serialVersionUID, because Java serialization checks each
     * class in the object graph.
     */
    private static final long serialVersionUID = 1L;

    /** Local time in ms when the data was received; decides whether the cache is still fresh. */
    public long updateTime;
    /**
     * Elements are WarnBean, which is also Serializable; a non-serializable element type would
     * make writing the CityBean fail.
     */
    public List<WarnBean> warnInfoViewList;
    public ZdskMode zdskView;
    public List<Forecast> forecastDayViewList;
    public AirQuality airQualityView;

    /** Current observations. */
    public static class ZdskMode implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * Observations are kept as the server's strings, so numeric use needs parsing, which fails
         * on a blank value.
         */
        public String temperature;
        public String rain;
        public String press;
        public String wind_direction_cn;
        public String wind;
        public String humidity;
    }

    /** One forecast day. date is "MM-dd" or "yyyyMMddHHmmss". */
    public static class Forecast implements Serializable {
        private static final long serialVersionUID = 1L;

        public String one_code;
        public String highest;
        public String lowest;
        public String week;
        /**
         * The two date formats can be told apart by length: 5 characters for "MM-dd" and 14 for
         * "yyyyMMddHHmmss".
         */
        public String date;
    }

    /** Air quality; level is "一级".."五级". */
    public static class AirQuality implements Serializable {
        private static final long serialVersionUID = 1L;

        public String aqi;
        public String level;
    }
}
