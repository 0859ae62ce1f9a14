/*
 * Gson holder for a station's recent hours. data holds one LiveSK per hour, every value is the
 * server's string, and time and direction need converting before they are shown or plotted.
 */
package com.bean;

import java.util.List;

/**
 * Hourly observations of one station (sk12hours/{cityId}/{hours}), parsed with Gson.
 */
public class LiveForecastBean {
    /**
     * Null when the response has no data key.
     */
    private List<LiveSK> data;

    public List<LiveSK> getData() {
        return data;
    }

    /** One hour. time is a server time ("yyyyMMddHHmmss"); direction is in degrees. */
    public static class LiveSK {
        /**
         * Parse it with the pattern yyyyMMddHHmmss; the value has 14 digits.
         */
        private String time;
        private String rain;
        private String temp;
        private String humidity;
        private String wind;
        private String direction;
        private String press;

        public String getTime() {
            return time;
        }

        public String getRain() {
            return rain;
        }

        public String getTemp() {
            return temp;
        }

        public String getHumidity() {
            return humidity;
        }

        public String getWind() {
            return wind;
        }

        public String getDirection() {
            return direction;
        }

        public String getPress() {
            return press;
        }
    }
}
