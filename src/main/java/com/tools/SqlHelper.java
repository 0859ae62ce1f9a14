/*
 * SQLiteOpenHelper for the city database file. onCreate defines the two tables with all columns as
 * TEXT. getDB opens the database for writing. Callers are expected to have copied the bundled file
 * first, through Tools.writeDB with the same name.
 */
package com.tools;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the city database that Tools.writeDB copies from res/raw (tables lscity and mySaveCitys).
 * The bundled file already has version 1, so onCreate runs only when no file was copied.
 */
public class SqlHelper extends SQLiteOpenHelper {
    /**
     * Matches the version stored in the bundled file. Because the two are equal, neither onCreate
     * nor onUpgrade runs for a copied database.
     */
    private static final int VERSION = 1;

    public SqlHelper(Context context, String dbName) {
        super(context, dbName, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS makes a repeat run leave existing tables and rows untouched.
        db.execSQL("CREATE TABLE IF NOT EXISTS lscity (city_name TEXT, province_name TEXT, province_code TEXT, "
                + "target_code TEXT, target_name TEXT, target_level TEXT, province_py TEXT, target_py TEXT, "
                + "target_lat TEXT, target_lng TEXT, target_pinyin TEXT, city_code TEXT, station_code TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS mySaveCitys (id TEXT, cityName TEXT, isLocCity TEXT, json TEXT, "
                + "update_time TEXT, station_code TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public SQLiteDatabase getDB() {
        // Opens the database, or creates it through onCreate, on first use. SQLiteOpenHelper keeps
        // the open database and returns it on later calls.
        return getWritableDatabase();
    }
}
