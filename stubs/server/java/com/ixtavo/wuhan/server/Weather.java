package com.ixtavo.wuhan.server;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The stand-in's weather model: every value is computed from a station / city / spot key and the
 * time (a deterministic hash plus Wuhan's monthly mean temperature and a daily cycle), so the same
 * key and hour always give the same answer, and answers change with key and time. All values are strings.
 */
final class Weather {
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    /** Weather codes (the app's day_N icons) drawn from, weighted by repetition. */
    private static final int[] SKY_POOL = {0, 0, 0, 1, 1, 1, 1, 2, 2, 3, 4, 7, 7, 8, 9, 18};
    private static final Map<Integer, String> SKY_CN = Map.of(0, "晴", 1, "多云", 2, "阴", 3, "阵雨", 4, "雷阵雨",
            7, "小雨", 8, "中雨", 9, "大雨", 18, "雾");
    /** Wuhan monthly mean temperature, January..December (°C). */
    private static final double[] MONTH_MEAN = {3.7, 5.8, 10.1, 16.8, 21.9, 25.6, 28.7, 28.2, 23.9, 18.2, 11.9, 6.1};
    private static final String[] DIRS = {"北风", "东北风", "东风", "东南风", "南风", "西南风", "西风", "西北风"};
    private static final String[] WEEK = {"一", "二", "三", "四", "五", "六", "日"};

    private Weather() {
    }

    /** Non-negative deterministic hash of the parts. */
    static int hash(Object... parts) {
        long x = 0x9E3779B97F4A7C15L;
        for (Object p : parts) {
            for (char c : String.valueOf(p).toCharArray()) x = (x ^ c) * 0x100000001B3L;
            x = (x ^ 0x7C) * 0x100000001B3L;
        }
        x ^= x >>> 33;
        x *= 0xff51afd7ed558ccdL;
        x ^= x >>> 33;
        return (int) (x >>> 33);
    }

    /** Deterministic value in [lo, hi]. */
    static double between(double lo, double hi, Object... parts) {
        return lo + (hi - lo) * (hash(parts) % 10001) / 10000.0;
    }

    static String one(double v) {
        String s = String.format(Locale.ROOT, "%.1f", v);
        return s.equals("-0.0") ? "0.0" : s;
    }

    static boolean rainy(int code) {
        return code == 3 || code == 4 || code == 7 || code == 8 || code == 9;
    }

    static String skyName(int code) {
        return SKY_CN.getOrDefault(code, "");
    }

    static String week(LocalDate d) {
        return WEEK[d.getDayOfWeek().getValue() - 1];
    }

    static String direction(int degrees) {
        return DIRS[((degrees + 22) % 360) / 45];
    }

    /** Beaufort force "N级" of a speed in m/s. */
    static String force(double ms) {
        double[] limits = {0.3, 1.6, 3.4, 5.5, 8.0, 10.8, 13.9, 17.2};
        int n = 0;
        while (n < limits.length && ms >= limits[n]) n++;
        return n + "级";
    }

    /**
     * Observation at {@code key} for the whole hour containing {@code t}: time (yyyyMMddHHmmss),
     * weatherCode, weather, temp, rain (mm/h), humidity (%), press (hPa), wind (m/s), direction
     * (degrees), wind_direction_cn.
     */
    static Map<String, String> observe(String key, LocalDateTime t) {
        LocalDateTime hour = t.truncatedTo(ChronoUnit.HOURS);
        long h = hour.toEpochSecond(ZoneOffset.UTC) / 3600;
        int code = SKY_POOL[hash(key, "sky", h / 6) % SKY_POOL.length];
        double daily = Math.sin(2 * Math.PI * (hour.getHour() - 9) / 24.0); // peaks at 15h
        double temp = MONTH_MEAN[hour.getMonthValue() - 1] + 4.5 * daily + between(-1, 1, key)
                + between(-1.2, 1.2, key, "t", h) - (rainy(code) ? 2 : 0);
        double rain = !rainy(code) ? 0 : code == 9 ? between(6, 15, key, "r", h) : code == 8 ? between(2.5, 6, key, "r", h)
                : code == 4 ? between(1, 10, key, "r", h) : between(0.1, 2.5, key, "r", h);
        double humidity = Math.min(100, 62 - 15 * daily + between(-6, 6, key, "h", h) + (rainy(code) ? 22 : 0));
        double press = 1030 - 0.8 * (MONTH_MEAN[hour.getMonthValue() - 1] - 4) + between(-3, 3, key, "p", h / 3);
        double wind = between(0.5, 8.0, key, "w", h);
        int degrees = hash(key, "d", h / 3) % 360;
        Map<String, String> m = new LinkedHashMap<>();
        m.put("time", hour.format(STAMP));
        m.put("weatherCode", "" + code);
        m.put("weather", skyName(code));
        m.put("temp", one(temp));
        m.put("rain", one(rain));
        m.put("humidity", "" + Math.round(humidity));
        m.put("press", one(press));
        m.put("wind", one(wind));
        m.put("direction", "" + degrees);
        m.put("wind_direction_cn", direction(degrees));
        return m;
    }

    /** Day forecast at {@code key}: date (MM-dd), week, one_code, one_code_cn, highest, lowest (whole °C). */
    static Map<String, String> forecast(String key, LocalDate d) {
        int code = SKY_POOL[hash(key, "day", d) % SKY_POOL.length];
        long high = Math.round(MONTH_MEAN[d.getMonthValue() - 1] + 5 + between(-3, 3, key, "hi", d) - (rainy(code) ? 3 : 0));
        long low = high - Math.round(between(5, 10, key, "lo", d));
        Map<String, String> m = new LinkedHashMap<>();
        m.put("date", d.format(DateTimeFormatter.ofPattern("MM-dd")));
        m.put("week", week(d));
        m.put("one_code", "" + code);
        m.put("one_code_cn", skyName(code));
        m.put("highest", "" + high);
        m.put("lowest", "" + low);
        return m;
    }

    /** Air quality at {@code key} for the hour of {@code t}: aqi and level "一级".."五级". */
    static Map<String, String> air(String key, LocalDateTime t) {
        long h = t.truncatedTo(ChronoUnit.HOURS).toEpochSecond(ZoneOffset.UTC) / 3600;
        int aqi = (int) Math.round(between(25, 240, key, "aqi", h / 3));
        String[] levels = {"一级", "二级", "三级", "四级", "五级"};
        Map<String, String> m = new LinkedHashMap<>();
        m.put("aqi", "" + aqi);
        m.put("level", levels[aqi <= 50 ? 0 : aqi <= 100 ? 1 : aqi <= 150 ? 2 : aqi <= 200 ? 3 : 4]);
        return m;
    }
}
