/*
 * Gson holder for map markers. Each GisData holds a name, a position and the latest weather
 * values, all as strings. Station and traffic responses wrap the points in data, while the scenic
 * response is an array parsed straight into GisData, without this wrapper.
 */
package com.bean;

import java.util.List;

/**
 * Stations or scenic spots with their weather, for map markers (stationSK,
 * traffic/getTrafficWeather; scenic/getNearScenicInfo sends a bare array of GisData). Gson.
 */
public class GisDataBean {
    /**
     * Null when the key is absent.
     */
    private List<GisData> data;

    public List<GisData> getData() {
        return data;
    }

    public static class GisData {
        private String name;
        /** Station id; for scenic spots, the scenic id. */
        private String cityId;
        /**
         * Latitude and longitude arrive as text and must be parsed to double to place a marker; a
         * blank value fails that parse.
         */
        private String latitude;
        private String longitude;
        private String temp;
        private String rain;
        private String humidity;
        private String wind_direction_cn;
        private String wind;
        private String press;
        /**
         * Kept as the server's text rather than a number.
         */
        private String weatherCode;

        public String getName() {
            return name;
        }

        public String getCityId() {
            return cityId;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public String getTemp() {
            return temp;
        }

        public String getRain() {
            return rain;
        }

        public String getHumidity() {
            return humidity;
        }

        public String getWind_direction_cn() {
            return wind_direction_cn;
        }

        public String getWind() {
            return wind;
        }

        public String getPress() {
            return press;
        }

        public String getWeatherCode() {
            return weatherCode;
        }
    }
}
