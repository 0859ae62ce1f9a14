/*
 * Plain holder for one saved or searchable city. The naming fields are private and set through
 * setters, while the forecast fields are public and assigned directly. A province entry carries
 * its cities and districts in cityChildList, which CitySearchAdapter shows as the children of that
 * province's group.
 */
package com.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One city: a row of mySaveCitys (id, cityName, isLocCity, json, update_time, station_code) or of
 * lscity. Built by hand from database rows, not parsed from JSON. Serializable because it travels in
 * intents and bundles, together with its parsed forecast.
 */
public class CityBean implements Serializable {
    /**
     * Fixed serial version: adding or removing fields does not by itself make an instance stored
     * in a bundle unreadable.
     */
    private static final long serialVersionUID = 1L;

    private String cityCode;
    private String cityName;
    private String cityLevel;
    /** Province name (lscity province_name); used as the city part of a route search. */
    private String cityAbbreviationParent;
    /** Cities of a province group in the search list. */
    private List<CityBean> cityChildList;

    /** "y" for the located city, "n" otherwise. */
    public String isLocCity = "n";
    /** Raw server JSON of the home forecast. */
    public String json;
    /** Column update_time as stored. */
    public String updateTime;
    public String station_code;
    /**
     * The parsed form of json. It must itself be Serializable, as ForecastDatas is, or serializing
     * the CityBean throws.
     */
    public ForecastDatas forecastData;

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setCityLevel(String cityLevel) {
        this.cityLevel = cityLevel;
    }

    public String getCityAbbreviationParent() {
        return cityAbbreviationParent;
    }

    public void setCityAbbreviationParent(String cityAbbreviationParent) {
        this.cityAbbreviationParent = cityAbbreviationParent;
    }

    /**
     * May return null; CitySearchAdapter treats null as a province with no children.
     */
    public List<CityBean> getCityChildList() {
        return cityChildList;
    }

    public void setCityChildList(List<CityBean> cityChildList) {
        this.cityChildList = cityChildList;
    }
}
