/*
 * Gson holder for one warning, read only through getters. It is Serializable because ForecastDatas
 * holds a list of them.
 */
package com.bean;

import java.io.Serializable;

/**
 * A weather warning (Gson; field names are the JSON keys). The icon is mipmap "w_" + imgId.
 */
public class WarnBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String createTime;
    /**
     * Kept as a string so it can be appended directly to "w_" to build the icon name.
     */
    private String imgId;
    private String pdfUrl;

    public String getName() {
        return name;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getImgId() {
        return imgId;
    }

    public String getPdfUrl() {
        return pdfUrl;
    }
}
