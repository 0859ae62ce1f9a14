package com.ixtavo.wuhan.server;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/** The stand-in's data files (UTF-8, tab separated, header row), read once at start. */
final class Data {
    final Path dir;
    /** cities.tsv: the app's city database (target_code = cityCode, station_code = station cityId). */
    final List<Map<String, String>> cities;
    final List<Map<String, String>> warnings, scenic, documents, reports;
    final Properties app = new Properties();

    Data(Path dir) throws IOException {
        this.dir = dir;
        cities = rows("cities.tsv");
        warnings = rows("warnings.tsv");
        scenic = rows("scenic.tsv");
        documents = rows("documents.tsv");
        reports = rows("reports.tsv");
        try (Reader r = Files.newBufferedReader(dir.resolve("appinfo.properties"), StandardCharsets.UTF_8)) {
            app.load(r);
        }
    }

    /**
     * The data folder: system property {@code wuhan.server.data}, else {@code data/} under the working
     * directory (when run from stubs/server), else {@code stubs/server/data} in the working directory or a parent.
     */
    static Path locate() {
        String prop = System.getProperty("wuhan.server.data");
        if (prop != null && !prop.isEmpty()) return Paths.get(prop);
        Path cwd = Paths.get("").toAbsolutePath();
        if (Files.isRegularFile(cwd.resolve("data/cities.tsv")) && Files.isRegularFile(cwd.resolve("data/reports.tsv"))) {
            return cwd.resolve("data");
        }
        for (Path p = cwd; p != null; p = p.getParent()) {
            Path d = p.resolve("stubs/server/data");
            if (Files.isRegularFile(d.resolve("cities.tsv"))) return d;
        }
        throw new IllegalStateException("stubs/server/data not found from " + cwd + " (set -Dwuhan.server.data=DIR)");
    }

    private List<Map<String, String>> rows(String file) throws IOException {
        List<Map<String, String>> out = new ArrayList<>();
        String[] head = null;
        for (String line : Files.readAllLines(dir.resolve(file), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] cells = line.split("\t", -1);
            if (head == null) {
                head = cells;
                continue;
            }
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < head.length; i++) row.put(head[i].trim(), i < cells.length ? cells[i].trim() : "");
            out.add(row);
        }
        return Collections.unmodifiableList(out);
    }

    /** First row of {@code rows} whose {@code column} equals {@code value}, or null. */
    static Map<String, String> find(List<Map<String, String>> rows, String column, String value) {
        if (value == null) return null;
        for (Map<String, String> r : rows) if (value.trim().equals(r.get(column))) return r;
        return null;
    }

    /** All rows of {@code rows} whose {@code column} equals {@code value}. */
    static List<Map<String, String>> all(List<Map<String, String>> rows, String column, String value) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : rows) if (r.get(column).equals(value)) out.add(r);
        return out;
    }
}
