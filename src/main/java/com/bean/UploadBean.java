/*
 * Public fields are filled by hand and serialized by Gson; lat and lng are strings, so the
 * coordinates are sent as text.
 */
package com.bean;

/**
 * The text part of a disaster report, sent as JSON (Gson; field names are the keys).
 */
public class UploadBean {
    public String address;
    /** Phone number. */
    public String contact;
    public String content;
    public String title;
    public String lat;
    public String lng;
}
