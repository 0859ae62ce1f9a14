/*
 * Wuhan weather stand-in server.
 *
 * A small working replacement for the weather server behind com.config.ConfigUrl of the Wuhan
 * weather app (com.ixtavo.wuhan); it is NOT the real service. It answers every call the app makes
 * under /wuhanInterface/, each answer computed from the request, the clock and the small data files
 * in stubs/server/data (the app's cities and stations, warnings, scenic spots, documents, seed
 * reports, app info). Reports uploaded through the app are kept in memory. PDFs, PNGs and HTML are
 * generated in code. Links in answers are absolute, built from the request's Host header.
 *
 * JDK only (com.sun.net.httpserver). Start: main() listens on 127.0.0.1:10131 and blocks;
 * tests call WeatherServer.start(0) and then port() / stop(). Data folder: -Dwuhan.server.data=DIR,
 * else found from the working directory (stubs/server/data). See README.md.
 */
package com.ixtavo.wuhan.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class WeatherServer {
    public static final int DEFAULT_PORT = 10131;
    private static final String ROOT = "/wuhanInterface/";
    private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyyMMddHHmm");
    private static final DateTimeFormatter RADAR_TITLE = DateTimeFormatter.ofPattern("yyyy年MM月dd日HH时mm分");
    private static final int RADAR_STEP_MIN = 6, RADAR_FRAMES = 30, MAX_HOURS = 168;
    private static final Pattern SK = Pattern.compile("sk12hours/([^/]+)/([^/]+)");
    private static final Pattern WARN_PDF = Pattern.compile("warn_(\\w+?)_(\\d{12})\\.pdf");
    private static final Pattern SCI_PDF = Pattern.compile("sci_(\\w+)\\.pdf");
    private static final Pattern LIFE_HTML = Pattern.compile("life_(\\w+)\\.html");
    private static final Pattern RADAR_PNG = Pattern.compile("radar_(\\d{12})\\.png");
    private static final Pattern SCENIC_PNG = Pattern.compile("scenic_(\\w+?)_(\\d+)\\.png");
    private static final Pattern REPORT_PNG = Pattern.compile("report_(\\w+?)_(\\d+)_([sb])\\.png");
    private static final String JSON = "application/json; charset=UTF-8";

    /** A disaster report; pics holds {small, big} file names served under files/. */
    private static final class Report {
        String title, address, phone, content, time, lat, lng;
        final List<String[]> pics = new ArrayList<>();
    }

    /** An error answer with an HTTP status. */
    private static final class Bad extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        Bad(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** One request: method, path under /wuhanInterface/, query + form parameters, body, base URL. */
    private final class Req {
        final String method, path, contentType, base;
        final byte[] body;
        final Map<String, String> params = new HashMap<>();

        Req(HttpExchange ex, String path) throws IOException {
            this.method = ex.getRequestMethod();
            this.path = path;
            this.contentType = ex.getRequestHeaders().getFirst("Content-Type");
            this.body = ex.getRequestBody().readAllBytes();
            form(ex.getRequestURI().getRawQuery());
            if (contentType == null || contentType.toLowerCase().contains("x-www-form-urlencoded")) {
                form(new String(body, StandardCharsets.UTF_8));
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null || !host.matches("[A-Za-z0-9.\\-]+(:\\d{1,5})?|\\[[0-9A-Fa-f:.]+\\](:\\d{1,5})?")) {
                host = "127.0.0.1:" + port();
            }
            this.base = "http://" + host + ROOT;
        }

        private void form(String s) {
            if (s == null || s.isEmpty()) return;
            for (String pair : s.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }

        String str(String name) {
            return params.get(name);
        }

        String need(String name) {
            String v = params.get(name);
            if (v == null || v.trim().isEmpty()) throw new Bad(400, "parameter " + name + " is required");
            return v.trim();
        }

        int integer(String name, int def) {
            String v = params.get(name);
            if (v == null || v.trim().isEmpty()) return def;
            try {
                int n = Integer.parseInt(v.trim());
                if (n < 1) throw new Bad(400, "parameter " + name + " must be >= 1");
                return n;
            } catch (NumberFormatException e) {
                throw new Bad(400, "parameter " + name + " is not a number");
            }
        }

        Double dbl(String name) {
            try {
                return params.containsKey(name) ? Double.valueOf(params.get(name).trim()) : null;
            } catch (NumberFormatException e) {
                throw new Bad(400, "parameter " + name + " is not a number");
            }
        }
    }

    private final Data data;
    private final HttpServer http;
    private final ExecutorService pool;
    private final List<Report> seeded = new ArrayList<>();
    private final LinkedList<Report> uploads = new LinkedList<>(); // newest first; guarded by itself
    private final Map<String, byte[]> pictures = new ConcurrentHashMap<>(); // uploaded pictures by file name
    private final AtomicInteger uploadSeq = new AtomicInteger();

    private WeatherServer(Data data, int port) throws IOException {
        this.data = data;
        for (Map<String, String> row : data.reports) {
            Report r = new Report();
            r.title = row.get("title");
            r.address = row.get("address");
            r.phone = row.get("phone");
            r.content = row.get("content");
            r.time = row.get("time");
            for (int i = 1; i <= Integer.parseInt(row.get("pictures")); i++) {
                String stem = "report_" + row.get("id") + "_" + i;
                r.pics.add(new String[]{stem + "_s.png", stem + "_b.png"});
            }
            seeded.add(r);
        }
        seeded.sort(Comparator.comparing((Report r) -> r.time).reversed());
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newCachedThreadPool(task -> {
            Thread t = new Thread(task, "wuhan-weather-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the stand-in on 127.0.0.1:{@code port} (0 = any free port) with the data of {@link Data#locate()}. */
    public static WeatherServer start(int port) throws IOException {
        return start(port, Data.locate());
    }

    /** Starts the stand-in on 127.0.0.1:{@code port} (0 = any free port) with the data in {@code dataDir}. */
    public static WeatherServer start(int port, Path dataDir) throws IOException {
        return new WeatherServer(new Data(dataDir), port);
    }

    /** The port actually bound. */
    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Starts on 127.0.0.1:10131 (or the port given as the only argument) and blocks. */
    public static void main(String[] args) throws Exception {
        WeatherServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("Wuhan weather stand-in server (not the real service) on http://127.0.0.1:" + s.port()
                + ROOT + " , data " + s.data.dir.toAbsolutePath());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (!path.startsWith(ROOT)) throw new Bad(404, "not found: " + path);
            if (!ex.getRequestMethod().equals("GET") && !ex.getRequestMethod().equals("POST")) {
                throw new Bad(405, "GET or POST only");
            }
            Req r = new Req(ex, path.substring(ROOT.length()));
            String p = r.path;
            if (p.startsWith("files/") || p.equals("copyright.pdf")) {
                String name = p.equals("copyright.pdf") ? p : p.substring("files/".length());
                byte[] bytes = file(name);
                if (bytes == null) throw new Bad(404, "no such file: " + name);
                send(ex, 200, Media.contentType(name), bytes);
                return;
            }
            Matcher sk = SK.matcher(p);
            Object answer;
            if (sk.matches()) {
                answer = sk12hours(sk.group(1), sk.group(2));
            } else {
                switch (p) {
                    case "sysMain/mainquery": answer = mainQuery(r); break;
                    case "disaster/listDisasters": answer = listDisasters(r); break;
                    case "disaster/uploadDisasterPic": answer = upload(r); break;
                    case "stationSK": answer = stationSK(); break;
                    case "science/getScienceInfo": answer = science(r); break;
                    case "traffic/getTrafficWeather": answer = traffic(r); break;
                    case "scenic/getNearScenicInfo": answer = nearScenic(r); break;
                    case "scenic/getScenicInfo": answer = scenicInfo(r); break;
                    case "appinfo/query": answer = map("appInfoView", map("phone", data.app.getProperty("phone", ""),
                            "mes", data.app.getProperty("mes", ""))); break;
                    case "alarm/listAlarmAction": answer = alarms(r); break;
                    default: throw new Bad(404, "unknown call: " + p);
                }
            }
            send(ex, 200, JSON, Json.write(answer).getBytes(StandardCharsets.UTF_8));
        } catch (Bad b) {
            send(ex, b.status, JSON, Json.write(map("success", false, "message", b.getMessage())).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(ex, 500, JSON, Json.write(map("success", false, "message", String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static <T> List<T> page(List<T> all, int page, int row) {
        long from = Math.min((long) (page - 1) * row, all.size()), to = Math.min(from + row, all.size());
        return all.subList((int) from, (int) to);
    }

    private static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    private Map<String, String> city(String code) {
        Map<String, String> c = Data.find(data.cities, "target_code", code);
        if (c == null) throw new Bad(404, "unknown city code " + code);
        return c;
    }

    // ---------------------------------------------------------------- JSON calls

    /** sysMain/mainquery?cityCode[&lon&lat]: warnings, observation, 7 forecast days from today, air quality. */
    private Object mainQuery(Req r) {
        Map<String, String> city = city(r.need("cityCode"));
        String code = city.get("target_code");
        LocalDateTime now = LocalDateTime.now();
        Map<String, String> station = city; // with lon/lat: the nearest station within 30 km observes
        Double lon = r.dbl("lon"), lat = r.dbl("lat");
        if (lon != null && lat != null) {
            double best = 30;
            for (Map<String, String> c : data.cities) {
                double d = km(lat, lon, Double.parseDouble(c.get("target_lat")), Double.parseDouble(c.get("target_lng")));
                if (d < best) {
                    best = d;
                    station = c;
                }
            }
        }
        Map<String, String> o = Weather.observe(station.get("station_code"), now);
        Map<String, Object> zdsk = map("temperature", o.get("temp"), "rain", o.get("rain"), "press", o.get("press"),
                "wind_direction_cn", o.get("wind_direction_cn"), "wind", Weather.force(Double.parseDouble(o.get("wind"))),
                "humidity", o.get("humidity"), "time", o.get("time"),
                "stationId", station.get("station_code"), "stationName", station.get("target_name"));
        List<Object> days = new ArrayList<>();
        for (int i = 0; i < 7; i++) days.add(Weather.forecast(code, now.toLocalDate().plusDays(i)));
        return map("cityCode", code, "cityName", city.get("target_name"), "warnInfoViewList", warnings(r, code, now),
                "zdskView", zdsk, "forecastDayViewList", days, "airQualityView", Weather.air(code, now));
    }

    /** Warnings of one city (code) or of all cities (code null), as WarnBean objects. */
    private List<Object> warnings(Req r, String code, LocalDateTime now) {
        List<Object> out = new ArrayList<>();
        for (Map<String, String> w : data.warnings) {
            if (code != null && !w.get("target_code").equals(code)) continue;
            LocalDateTime issued = now.toLocalDate().atTime(LocalTime.parse(w.get("issued")));
            if (issued.isAfter(now)) issued = issued.minusDays(1); // issued at that time today, or yesterday
            out.add(map("name", w.get("name"), "createTime", issued.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")),
                    "imgId", w.get("imgId"), "areaId", w.get("target_code"),
                    "pdfUrl", r.base + "files/warn_" + w.get("id") + "_" + issued.format(MINUTE) + ".pdf"));
        }
        return out;
    }

    /** alarm/listAlarmAction (areaId optional): a top-level array of WarnBean. */
    private Object alarms(Req r) {
        String area = r.str("areaId");
        return warnings(r, area == null || area.trim().isEmpty() ? null : city(area.trim()).get("target_code"), LocalDateTime.now());
    }

    /** disaster/listDisasters?page&row: uploaded reports first (newest first), then the data's reports. */
    private Object listDisasters(Req r) {
        int page = r.integer("page", 1), row = r.integer("row", 6);
        List<Report> all;
        synchronized (uploads) {
            all = new ArrayList<>(uploads);
        }
        all.addAll(seeded);
        List<Object> list = new ArrayList<>();
        for (Report rep : page(all, page, row)) {
            List<Object> images = new ArrayList<>();
            for (String[] pic : rep.pics) {
                images.add(map("imageSmallUrl", r.base + "files/" + pic[0], "imageBigUrl", r.base + "files/" + pic[1]));
            }
            list.add(map("infoTitle", rep.title, "infoAddress", rep.address, "infoTime", rep.time,
                    "infoContent", rep.content, "infoPhone", rep.phone, "disasterImageModels", images));
        }
        return map("success", true, "total", all.size(), "page", page, "row", row, "disasterList", list);
    }

    /** disaster/uploadDisasterPic: multipart with field "json" (UploadBean) and picture parts. */
    private Object upload(Req r) {
        if (!r.method.equals("POST")) throw new Bad(405, "POST multipart/form-data required");
        List<Multipart.Part> parts = Multipart.parse(r.contentType, r.body);
        if (parts == null) return map("success", false);
        String json = null;
        List<byte[]> pics = new ArrayList<>();
        for (Multipart.Part p : parts) {
            if (p.filename != null) {
                if (p.data.length > 0) pics.add(p.data);
            } else if ("json".equals(p.name)) {
                json = p.text();
            }
        }
        if (json == null || pics.isEmpty()) return map("success", false);
        Object parsed;
        try {
            parsed = Json.parse(json);
        } catch (IllegalArgumentException e) {
            return map("success", false);
        }
        if (!(parsed instanceof Map)) return map("success", false);
        Map<?, ?> bean = (Map<?, ?>) parsed;
        Report rep = new Report();
        rep.title = text(bean, "title");
        rep.address = text(bean, "address");
        rep.phone = text(bean, "contact");
        rep.content = text(bean, "content");
        rep.lat = text(bean, "lat");
        rep.lng = text(bean, "lng");
        rep.time = LocalDateTime.now().format(SHOWN);
        int no = uploadSeq.incrementAndGet();
        for (int i = 0; i < pics.size(); i++) {
            byte[] img = pics.get(i);
            String stem = "up" + no + "_" + (i + 1), big = stem + "_b." + Media.kind(img);
            byte[] thumb = Media.thumbnail(img, 160);
            String small = thumb != null ? stem + "_s.png" : stem + "_s." + Media.kind(img);
            pictures.put(big, img);
            pictures.put(small, thumb != null ? thumb : img);
            rep.pics.add(new String[]{small, big});
        }
        synchronized (uploads) {
            uploads.addFirst(rep);
        }
        return map("success", true);
    }

    private static String text(Map<?, ?> m, String key) {
        Object v = m.get(key);
        return v == null ? "" : v.toString();
    }

    /** One station (a city row) with its current observation, as GisData. */
    private static Map<String, Object> station(Map<String, String> c, LocalDateTime now) {
        Map<String, String> o = Weather.observe(c.get("station_code"), now);
        return map("name", c.get("target_name"), "cityId", c.get("station_code"), "cityCode", c.get("target_code"),
                "latitude", c.get("target_lat"), "longitude", c.get("target_lng"), "temp", o.get("temp"),
                "rain", o.get("rain"), "humidity", o.get("humidity"), "wind_direction_cn", o.get("wind_direction_cn"),
                "wind", o.get("wind"), "direction", o.get("direction"), "press", o.get("press"),
                "weatherCode", o.get("weatherCode"), "weather", o.get("weather"), "time", o.get("time"));
    }

    /** stationSK: every station with its current values. */
    private Object stationSK() {
        LocalDateTime now = LocalDateTime.now();
        List<Object> list = new ArrayList<>();
        for (Map<String, String> c : data.cities) list.add(station(c, now));
        return map("data", list);
    }

    /** sk12hours/{cityId}/{hours}: that many hourly rows of the station, oldest first, ending this hour. */
    private Object sk12hours(String id, String hoursText) {
        Map<String, String> c = Data.find(data.cities, "station_code", id);
        if (c == null) throw new Bad(404, "unknown station " + id);
        int hours;
        try {
            hours = Integer.parseInt(hoursText);
        } catch (NumberFormatException e) {
            throw new Bad(400, "hours is not a number");
        }
        if (hours < 1 || hours > MAX_HOURS) throw new Bad(400, "hours must be 1.." + MAX_HOURS);
        LocalDateTime now = LocalDateTime.now().truncatedTo(ChronoUnit.HOURS);
        List<Object> rows = new ArrayList<>();
        for (int i = hours - 1; i >= 0; i--) {
            Map<String, String> o = Weather.observe(id, now.minusHours(i));
            rows.add(map("time", o.get("time"), "rain", o.get("rain"), "temp", o.get("temp"), "humidity", o.get("humidity"),
                    "wind", o.get("wind"), "direction", o.get("direction"), "wind_direction_cn", o.get("wind_direction_cn"),
                    "press", o.get("press")));
        }
        return map("cityId", id, "name", c.get("target_name"), "data", rows);
    }

    /** science/getScienceInfo (page, row, type): 2 science PDFs, 4 life pages (newest first), 5 radar frames. */
    private Object science(Req r) {
        String type = r.need("type");
        int page = r.integer("page", 1), row = r.integer("row", 15);
        List<Object> list = new ArrayList<>();
        int total;
        if (type.equals("5")) { // radar: the newest frames, every 6 minutes; a page is in time order
            LocalDateTime now = LocalDateTime.now().truncatedTo(ChronoUnit.MINUTES);
            LocalDateTime newest = now.minusMinutes(now.getMinute() % RADAR_STEP_MIN + RADAR_STEP_MIN);
            List<LocalDateTime> frames = new ArrayList<>();
            for (int k = 0; k < RADAR_FRAMES; k++) frames.add(newest.minusMinutes((long) k * RADAR_STEP_MIN));
            total = frames.size();
            List<LocalDateTime> chosen = new ArrayList<>(page(frames, page, row));
            chosen.sort(null);
            for (LocalDateTime t : chosen) {
                list.add(map("type", "5", "title", t.format(RADAR_TITLE), "time", t.format(Weather.STAMP),
                        "url", r.base + "files/radar_" + t.format(MINUTE) + ".png"));
            }
        } else {
            List<Map<String, String>> docs = new ArrayList<>(Data.all(data.documents, "type", type));
            docs.sort(Comparator.comparing((Map<String, String> d) -> d.get("time")).reversed());
            total = docs.size();
            for (Map<String, String> d : page(docs, page, row)) {
                String url = type.equals("2") ? r.base + "files/sci_" + d.get("id") + ".pdf"
                        : type.equals("4") ? r.base + "files/life_" + d.get("id") + ".html" : "";
                list.add(map("id", d.get("id"), "type", type, "title", d.get("title"), "time", d.get("time"), "url", url));
            }
        }
        return map("total", total, "page", page, "row", row, "data", list);
    }

    /** traffic/getTrafficWeather (cityIds[] = comma-joined station codes): those stations, in that order. */
    private Object traffic(Req r) {
        String ids = r.str("cityIds[]") != null ? r.str("cityIds[]") : r.str("cityIds");
        if (ids == null) throw new Bad(400, "parameter cityIds[] is required");
        LocalDateTime now = LocalDateTime.now();
        List<Object> list = new ArrayList<>();
        for (String id : new LinkedHashSet<>(List.of(ids.split(",")))) {
            Map<String, String> c = Data.find(data.cities, "station_code", id);
            if (c != null) list.add(station(c, now));
        }
        return map("data", list);
    }

    /** scenic/getNearScenicInfo (longitude, latitude): a top-level array of spots, nearest first. */
    private Object nearScenic(Req r) {
        Double lon = r.dbl("longitude"), lat = r.dbl("latitude");
        if (lon == null || lat == null) throw new Bad(400, "parameters longitude and latitude are required");
        LocalDateTime now = LocalDateTime.now();
        List<Map<String, String>> spots = new ArrayList<>(data.scenic);
        spots.sort(Comparator.comparingDouble(s -> km(lat, lon, Double.parseDouble(s.get("lat")), Double.parseDouble(s.get("lng")))));
        List<Object> list = new ArrayList<>();
        for (Map<String, String> s : spots) {
            Map<String, String> o = Weather.observe("scenic:" + s.get("id"), now);
            double d = km(lat, lon, Double.parseDouble(s.get("lat")), Double.parseDouble(s.get("lng")));
            list.add(map("name", s.get("name"), "cityId", s.get("id"), "temp", o.get("temp"), "weatherCode", o.get("weatherCode"),
                    "latitude", s.get("lat"), "longitude", s.get("lng"), "distance", Weather.one(d)));
        }
        return list;
    }

    /** scenic/getScenicInfo (scenicId): images, 5 forecast days, observation and text of one spot. */
    private Object scenicInfo(Req r) {
        String id = r.need("scenicId");
        Map<String, String> s = Data.find(data.scenic, "id", id);
        if (s == null) throw new Bad(404, "unknown scenicId " + id);
        String key = "scenic:" + id;
        LocalDateTime now = LocalDateTime.now();
        List<Object> images = new ArrayList<>();
        for (int i = 1; i <= Integer.parseInt(s.get("images")); i++) {
            images.add(map("url", r.base + "files/scenic_" + id + "_" + i + ".png"));
        }
        List<Object> days = new ArrayList<>();
        for (int i = 0; i < 5; i++) days.add(Weather.forecast(key, now.toLocalDate().plusDays(i)));
        Map<String, String> o = Weather.observe(key, now);
        Map<String, Object> zdsk = map("rain", o.get("rain"), "press", o.get("press"), "wind_direction_cn", o.get("wind_direction_cn"),
                "wind_direction", Weather.force(Double.parseDouble(o.get("wind"))), // shown after the direction under 风力风向
                "wind", o.get("wind"), "humidity", o.get("humidity"), "temperature", o.get("temp"), "time", o.get("time"));
        return map("scenicId", id, "name", s.get("name"), "imageList", images, "forecastDayViewList", days,
                "zdskView", zdsk, "content", s.get("content"));
    }

    // ---------------------------------------------------------------- files

    /** Bytes of a served file (warning / science PDF, copyright.pdf, life page, radar frame, pictures), or null. */
    private byte[] file(String name) {
        if (name.equals("copyright.pdf")) {
            return Media.pdf("版权声明", List.of(List.of("Copyright notice - Wuhan weather app", "",
                    "Served by the Wuhan weather stand-in server (test data, not the real service).",
                    "Generated " + LocalDateTime.now().format(SHOWN), "", "Page 1 of 1")));
        }
        if (name.equals("wuhan.apk")) { // the update download (IsUpdataOrNot): a few bytes, not a real package
            return "Wuhan weather update (stand-in)".getBytes(StandardCharsets.UTF_8);
        }
        Matcher m;
        if ((m = WARN_PDF.matcher(name)).matches()) {
            Map<String, String> w = Data.find(data.warnings, "id", m.group(1));
            LocalDateTime issued = minute(m.group(2));
            if (w == null || issued == null) return null;
            Map<String, String> c = city(w.get("target_code"));
            return Media.pdf(w.get("name"), List.of(
                    List.of("Weather warning " + w.get("id"), "", "Area: " + c.get("target_pinyin") + " (" + c.get("target_code") + ")",
                            "Signal icon: w_" + w.get("imgId"), "Issued: " + issued.format(SHOWN), "", "Page 1 of 2"),
                    List.of("Weather warning " + w.get("id") + " - defence guidance", "",
                            "Follow the instructions of the local authorities.", "", "Page 2 of 2")));
        }
        if ((m = SCI_PDF.matcher(name)).matches()) {
            Map<String, String> d = Data.find(Data.all(data.documents, "type", "2"), "id", m.group(1));
            if (d == null) return null;
            List<List<String>> pages = new ArrayList<>();
            for (int i = 1; i <= 3; i++) {
                pages.add(List.of("Science document " + d.get("id"), "Published: " + d.get("time"), "", "Page " + i + " of 3"));
            }
            return Media.pdf(d.get("title"), pages);
        }
        if ((m = LIFE_HTML.matcher(name)).matches()) {
            Map<String, String> d = Data.find(Data.all(data.documents, "type", "4"), "id", m.group(1));
            if (d == null) return null;
            String time = LocalDateTime.parse(d.get("time"), Weather.STAMP).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
            return Media.html(d.get("title"), time, d.get("summary"));
        }
        if ((m = RADAR_PNG.matcher(name)).matches()) {
            LocalDateTime t = minute(m.group(1));
            if (t == null) return null;
            int step = (t.getHour() * 60 + t.getMinute()) / RADAR_STEP_MIN;
            int cx = 40 + (step * 7) % 160, cy = 60 + Weather.hash("radar", t.toLocalDate()) % 120;
            return Media.png(240, 240, (x, y) -> {
                double d = Math.hypot(x - cx, y - cy);
                return d < 15 ? 0xE03030 : d < 30 ? 0xF0D030 : d < 48 ? 0x30B050 : 0x0B1A33;
            });
        }
        if ((m = SCENIC_PNG.matcher(name)).matches()) {
            Map<String, String> s = Data.find(data.scenic, "id", m.group(1));
            int n = Integer.parseInt(m.group(2));
            if (s == null || n < 1 || n > Integer.parseInt(s.get("images"))) return null;
            int sky = 0x4080C0 + (Weather.hash(name) % 0x40) * 0x10101, ground = Weather.hash(name, "g") & 0x7F7F3F;
            return Media.png(320, 200, (x, y) -> y < 120 ? sky : ground);
        }
        if ((m = REPORT_PNG.matcher(name)).matches()) {
            Map<String, String> rep = Data.find(data.reports, "id", m.group(1));
            int n = Integer.parseInt(m.group(2));
            if (rep == null || n < 1 || n > Integer.parseInt(rep.get("pictures"))) return null;
            boolean small = m.group(3).equals("s");
            int colour = Weather.hash(m.group(1), n) & 0xFFFFFF;
            return Media.png(small ? 120 : 480, small ? 90 : 360, (x, y) -> colour);
        }
        return pictures.get(name);
    }

    private static LocalDateTime minute(String yyyyMMddHHmm) {
        try {
            return LocalDateTime.parse(yyyyMMddHHmm, MINUTE);
        } catch (DateTimeParseException e) {
            return null;
        }
    }
}
