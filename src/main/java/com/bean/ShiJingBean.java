/*
 * Gson holder for one page of reports. success and total are public, the list is read through a
 * getter, and each report nests its picture URLs. Only the report and picture classes are
 * Serializable, so a single report with its pictures can travel between screens, while the page
 * wrapper cannot.
 */
package com.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of user disaster reports (disaster/listDisasters), parsed with Gson.
 */
public class ShiJingBean {
    /**
     * Gson leaves this false when the key is missing, which reads the same as a failure.
     */
    public boolean success;
    /** Number of reports on the server, over all pages. */
    public int total;
    /**
     * Null when absent. It may hold fewer items than total, because the rest are on other pages.
     */
    private List<DisasterListBean> disasterList;

    public List<DisasterListBean> getDisasterList() {
        return disasterList;
    }

    /** One report; infoContent may hold HTML. */
    public static class DisasterListBean implements Serializable {
        private static final long serialVersionUID = 1L;

        private String infoTitle;
        private String infoAddress;
        private String infoTime;
        private String infoContent;
        private String infoPhone;
        /**
         * Declared as ArrayList, the type that ItemDisasterDetailsAdapter's constructor takes, so
         * it can be passed straight in.
         */
        private ArrayList<DisasterImageModelsBean> disasterImageModels;

        public String getInfoTitle() {
            return infoTitle;
        }

        public String getInfoAddress() {
            return infoAddress;
        }

        public String getInfoTime() {
            return infoTime;
        }

        public String getInfoContent() {
            return infoContent;
        }

        public String getInfoPhone() {
            return infoPhone;
        }

        public ArrayList<DisasterImageModelsBean> getDisasterImageModels() {
            return disasterImageModels;
        }

        /** Image URLs are used as sent (absolute). */
        public static class DisasterImageModelsBean implements Serializable {
            private static final long serialVersionUID = 1L;

            /**
             * This small URL is what ItemDisasterDetailsAdapter loads into its grid cells.
             */
            private String imageSmallUrl;
            private String imageBigUrl;

            public String getImageSmallUrl() {
                return imageSmallUrl;
            }

            public String getImageBigUrl() {
                return imageBigUrl;
            }
        }
    }
}
