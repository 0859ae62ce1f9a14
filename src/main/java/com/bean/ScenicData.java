/*
 * Gson holder for one scenic spot's page: image URLs, a description, the forecast days and the
 * current observations. Only getImageList guards against a missing key. The forecast list, the
 * observations and the content are returned as Gson left them, which is null when absent.
 */
package com.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Weather and description of one scenic spot (scenic/getScenicInfo), parsed with Gson.
 */
public class ScenicData {
    /**
     * Gson leaves this null when the key is absent; getImageList then replaces it with an empty
     * list.
     */
    private List<Image> imageList;
    private String content;
    private List<Forecast> forecastDayViewList;
    private Zdsk zdskView;

    /** Never null: an absent imageList gives an empty list. */
    public List<Image> getImageList() {
        // The empty list is created once and stored, so later calls return the same instance and
        // items a caller adds are kept.
        if (imageList == null) {
            imageList = new ArrayList<Image>();
        }
        return imageList;
    }

    public String getContent() {
        return content;
    }

    public List<Forecast> getForecastDayViewList() {
        return forecastDayViewList;
    }

    public Zdsk getZdskView() {
        return zdskView;
    }

    public static class Image {
        private String url;

        public String getUrl() {
            return url;
        }
    }

    /** One forecast day; week is the weekday without "周", e.g. "一". */
    public static class Forecast {
        /**
         * Temperatures are the server's strings and must be parsed before any arithmetic.
         */
        private String lowest;
        private String highest;
        private String one_code_cn;
        private String one_code;
        /**
         * Prefix "周" to show it: "一" becomes "周一".
         */
        private String week;

        public String getLowest() {
            return lowest;
        }

        public String getHighest() {
            return highest;
        }

        public String getOne_code_cn() {
            return one_code_cn;
        }

        public String getOne_code() {
            return one_code;
        }

        public String getWeek() {
            return week;
        }
    }

    /** Current observations. */
    public static class Zdsk {
        private String rain;
        private String press;
        private String wind_direction_cn;
        private String wind_direction;
        private String humidity;

        public String getRain() {
            return rain;
        }

        public String getPress() {
            return press;
        }

        public String getWind_direction_cn() {
            return wind_direction_cn;
        }

        public String getWind_direction() {
            return wind_direction;
        }

        public String getHumidity() {
            return humidity;
        }
    }
}
