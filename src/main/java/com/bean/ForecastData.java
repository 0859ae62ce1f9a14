/*
 * Plain per-day values for one column of the trend chart: the high and low as floats with their
 * icon ids, plus the weekday, date and weather texts. Values are filled through setters, and
 * lowIco and date have no setter here, so outside code can only read them.
 */
package com.bean;

/**
 * One column of com.views.TrendView. TrendView reads a high of 100 and a low of -100 as missing.
 */
public class ForecastData {
    /**
     * Because TrendView treats a high of 100 as missing, a real reading of exactly 100 is also
     * drawn as missing.
     */
    private float topTemp;
    /**
     * Likewise, a low of -100 is read as missing.
     */
    private float lowTemp;
    private int topIco;
    private int lowIco;
    private String week;
    private String date;
    private String topWeather;
    private String lowWeather;

    public float getTopTemp() {
        return topTemp;
    }

    public void setTopTemp(float topTemp) {
        this.topTemp = topTemp;
    }

    public float getLowTemp() {
        return lowTemp;
    }

    public void setLowTemp(float lowTemp) {
        this.lowTemp = lowTemp;
    }

    public int getTopIco() {
        return topIco;
    }

    public void setTopIco(int topIco) {
        this.topIco = topIco;
    }

    public int getLowIco() {
        return lowIco;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public String getDate() {
        return date;
    }

    public String getTopWeather() {
        return topWeather;
    }

    public void setTopWeather(String topWeather) {
        this.topWeather = topWeather;
    }

    public String getLowWeather() {
        return lowWeather;
    }
}
