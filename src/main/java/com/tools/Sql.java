/*
 * Static helpers that run SQL through a SqlHelper's database, each holding the helper's monitor so
 * calls through this class on one helper run one at a time. Query methods turn every cursor row
 * into a String array, reading columns by name in a given order. Write helpers return whether a
 * row was inserted or matched. The city helpers build ContentValues from a CityBean and choose
 * between updating the row keyed by a city code and inserting a new one.
 */
package com.tools;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.bean.CityBean;
import com.ixtavo.wuhan.MainApplication;

import java.util.ArrayList;

public class Sql {

    /**
     * 按全部城市表字段查询
     * @param sqlHelper
     * @param sqlStr
     * @return
     */
    public static ArrayList<String[]> queryList( SqlHelper sqlHelper,String sqlStr) {

        // Locking on sqlHelper serializes every method of this class that uses the same instance,
        // so their reads and writes do not interleave.
        synchronized (sqlHelper){
            ArrayList<String[]> dataList = new ArrayList<String[]>();
            Cursor cursor = sqlHelper.getDB().rawQuery(sqlStr, null);
            // Columns are read by name in the order of MainApplication.TableNameAllCity_field, so
            // each array lines up with that list, and the query must select all of those columns.
            int len = MainApplication.TableNameAllCity_field.length;

            while (cursor.moveToNext()) {
                String[] fieldDataArr = new String[len];
                for (int i = 0; i < len; i++) {
                    fieldDataArr[i] = cursor.getString(cursor.getColumnIndex(MainApplication.TableNameAllCity_field[i]));
                }
                dataList.add(fieldDataArr);
            }
            cursor.close();
            return dataList;
        }
    }

    public static ArrayList<String[]> queryListNew(SqlHelper sqlHelper, String sqlStr, String[] field) {
        synchronized (sqlHelper) {
            ArrayList<String[]> dataList = new ArrayList<String[]>();
            Cursor cursor = sqlHelper.getDB().rawQuery(sqlStr, null);
            // Passing null for field reads only id and cityName, so each row becomes {id,
            // cityName}.
            String[] fieldNames = {"id", "cityName"};
            if (field != null) {
                fieldNames = field;
            }

            int len = fieldNames.length;

            while (cursor.moveToNext()) {
                String[] fieldDataArr = new String[len];
                for (int i = 0; i < fieldDataArr.length; i++) {
                    fieldDataArr[i] = cursor.getString(cursor.getColumnIndex(fieldNames[i]));
                }
                dataList.add(fieldDataArr);
            }
            cursor.close();
            return dataList;
        }
    }
    public static ArrayList<String[]> queryListNewJSON(SqlHelper sqlHelper, String sqlStr) {

        synchronized (sqlHelper) {
            ArrayList<String[]> dataList = new ArrayList<String[]>();
            Cursor cursor = sqlHelper.getDB().rawQuery(sqlStr, null);
            // Rows follow the column order of MainApplication.TableNameMySaveCity_field.
            String[] fieldNames = MainApplication.TableNameMySaveCity_field;

            int len = fieldNames.length;

            while (cursor.moveToNext()) {
                String[] fieldDataArr = new String[len];
                for (int i = 0; i < fieldDataArr.length; i++) {
                    fieldDataArr[i] = cursor.getString(cursor.getColumnIndex(fieldNames[i]));
                }
                dataList.add(fieldDataArr);
            }
            cursor.close();
            return dataList;
        }
    }

    public static ArrayList<String[]> queryListNewTemp(SqlHelper sqlHelper, String sqlStr) {
        synchronized (sqlHelper) {
            ArrayList<String[]> dataList = new ArrayList<String[]>();
            Cursor cursor = sqlHelper.getDB().rawQuery(sqlStr, null);
            // The query must return these four columns by name; each row becomes {id, drawableId,
            // highest, lowest}.
            String[] fieldNames = {"id", "drawableId", "highest", "lowest"};

            while (cursor.moveToNext()) {
                String[] fieldDataArr = {"", "", "", ""};
                for (int i = 0; i < fieldDataArr.length; i++) {
                    fieldDataArr[i] = cursor.getString(cursor
                            .getColumnIndex(fieldNames[i]));
                }
                dataList.add(fieldDataArr);
            }
            cursor.close();
            return dataList;
        }
    }

    /**
     * 单条数据添加
     * @param sqlHelper
     * @param table
     * @param values
     * @return
     */
    public static boolean insertOneData(SqlHelper sqlHelper,String table, ContentValues values) {
        synchronized (sqlHelper) {
            long rowId;
            rowId = sqlHelper.getDB().insert(table, null, values);
            // SQLiteDatabase.insert reports failure with row id -1 instead of throwing, and that
            // is mapped to false.
            if (rowId == -1) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * @param sqlHelper
     * @param table
     * @param sql where value=?...
     * @param value
     */
    public static void deleteOneData(SqlHelper sqlHelper,String table, String sql, String[] value) {
        synchronized (sqlHelper) {
            // The ? placeholders in sql are filled from value in order; the number of deleted rows
            // is not returned.
            sqlHelper.getDB().delete(table, sql, value);
        }
    }

    /***
     * 更新数据库
     */
    public static boolean updataOneData(SqlHelper sqlHelper, String table, ContentValues values, String whereClause, String[] whereArgs) {
        synchronized (sqlHelper) {
            // Success means at least one row matched whereClause; zero matches gives false.
            int count = sqlHelper.getDB().update(table, values, whereClause, whereArgs);
            return count > 0 ? true : false;
        }
    }

    /**
     * 数据查询 是否已经有该数据
     *
     * @param sqlStr
     * @return
     */
    public static boolean queryIsExitData(SqlHelper sqlHelper, String sqlStr) {
        synchronized (sqlHelper) {
            Cursor cursor = sqlHelper.getDB().rawQuery(sqlStr,
                    null);
            // Only whether the query returned rows matters; their content is ignored.
            boolean hasData = cursor.getCount() > 0;
            cursor.close();
            return hasData;
        }
    }

    /**
     * 特别查询ID  mySaveCitys中是否存在该地点
     *
     * @return
     */
    public static boolean mySaveTableHasData(SqlHelper sqlHelper, String city_code) {
        // city_code is bound as a parameter instead of being concatenated into the SQL.
        String sqlStr = "select * from main.mySaveCitys where id=?";
        synchronized (sqlHelper) {
            Cursor cursor = sqlHelper.getDB().rawQuery(sqlStr,
                    new String[]{String.valueOf(city_code)});
            boolean hasData = cursor.getCount() > 0;
            cursor.close();
            return hasData;
        }

    }

    public static String[] queryOneCityData(SqlHelper sqlHelper, String sqlStr,@NonNull String[] fields) {
        String[] fieldDataArr;
        synchronized (sqlHelper) {
            fieldDataArr = new String[fields.length];
            Cursor cursor = sqlHelper.getDB().rawQuery(sqlStr,
                    null);
            int len = fields.length;
            // If several rows match, each one overwrites the array, so the last row's values win;
            // with no rows every entry stays null.
            while (cursor.moveToNext()) {
                for (int i = 0; i < len; i++) {
                    fieldDataArr[i] = cursor.getString(cursor.getColumnIndex(fields[i]));
                }
            }
            cursor.close();
        }
        return fieldDataArr;
    }

    /**
     * 更新单个城市
     *
     * @param saveCityData
     * @return
     */
    public static boolean updateSaveCityData(String oldCityCode, CityBean saveCityData) {

        boolean isOK = false;
        // A null bean returns false without touching the database.
        if (saveCityData != null) {
            // An existing row keyed by the old code only gets its json and update time refreshed;
            // otherwise a full row is inserted. Field indices map as 0 city code, 1 name, 2
            // location flag, 3 json, 4 update time.
            if (mySaveTableHasData(MainApplication.sqlHelper, oldCityCode)) {
                ContentValues value = new ContentValues();
                value.put(MainApplication.TableNameMySaveCity_field[3], saveCityData.json);
                value.put(MainApplication.TableNameMySaveCity_field[4], saveCityData.updateTime);
                isOK = updataOneData(MainApplication.sqlHelper, "main.mySaveCitys", value, "id=?", new String[]{oldCityCode});
            } else {
                ContentValues value = new ContentValues();
                value.put(MainApplication.TableNameMySaveCity_field[0], saveCityData.getCityCode());
                value.put(MainApplication.TableNameMySaveCity_field[1], saveCityData.getCityName());
                value.put(MainApplication.TableNameMySaveCity_field[2], saveCityData.isLocCity);
                value.put(MainApplication.TableNameMySaveCity_field[3], saveCityData.json);
                value.put(MainApplication.TableNameMySaveCity_field[4], saveCityData.updateTime);
                isOK = insertOneData(MainApplication.sqlHelper, "mySaveCitys", value);
            }

        }
        return isOK;
    }

    /**
     * The caller passes hasData instead of the existence query being run here; this variant also
     * stores station_code at field 5 in both branches, and saveCityData must not be null.
     */
    public static boolean updateSaveCityData(boolean hasData, String oldCityCode, CityBean saveCityData) {

        boolean isOK = false;

        ContentValues value = new ContentValues();
        value.put(MainApplication.TableNameMySaveCity_field[3], saveCityData.json);
        value.put(MainApplication.TableNameMySaveCity_field[4], saveCityData.updateTime);
        value.put(MainApplication.TableNameMySaveCity_field[5], saveCityData.station_code);
        if (hasData) {
            isOK = updataOneData(MainApplication.sqlHelper, "main.mySaveCitys", value, "id=?", new String[]{oldCityCode});
        } else {
            value.put(MainApplication.TableNameMySaveCity_field[0], saveCityData.getCityCode());
            value.put(MainApplication.TableNameMySaveCity_field[1], saveCityData.getCityName());
            value.put(MainApplication.TableNameMySaveCity_field[2], saveCityData.isLocCity);
            isOK = insertOneData(MainApplication.sqlHelper, "mySaveCitys", value);
        }

        return isOK;
    }

    /**
     * 静默更新单个城市
     * @param cityCode
     * @param time
     */
    public static void updateSaveCityData(String cityCode, long time,String json) {

        // The update result is discarded, so a city code with no row changes nothing and reports
        // nothing.
        ContentValues value = new ContentValues();
        value.put(MainApplication.TableNameMySaveCity_field[3], json);
        value.put(MainApplication.TableNameMySaveCity_field[4], time);
        updataOneData(MainApplication.sqlHelper, "main.mySaveCitys", value, "id=?", new String[]{cityCode});
    }
}
