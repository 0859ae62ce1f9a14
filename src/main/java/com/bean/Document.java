/*
 * Gson holder for the science and product list. The response's data array becomes DocumentData
 * items, which are read only through getters.
 */
package com.bean;

import java.util.List;

/**
 * Science / product list (science/getScienceInfo), parsed with Gson.
 */
public class Document {
    /**
     * Gson leaves this null when the response has no data key, so check it before iterating.
     */
    private List<DocumentData> data;

    public List<DocumentData> getData() {
        return data;
    }

    /**
     * type "2" is a PDF, "4" a web page, "5" a radar image whose title is the frame time
     * ("yyyy年MM月dd日HH时mm分"). time is a server time ("yyyyMMddHHmmss").
     */
    public static class DocumentData {
        private String type;
        private String title;
        private String time;
        private String url;

        public String getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public String getTime() {
            return time;
        }

        public String getUrl() {
            return url;
        }
    }
}
