/*
 * Builds small files from scratch: a PDF whose text pages are written as numbered objects followed
 * by a cross-reference table of their byte offsets, an RGB PNG whose rows are deflated and wrapped
 * in length-and-CRC chunks, and a UTF-8 HTML page with escaped text. kind and contentType map
 * leading bytes or a file extension to a short type name or a MIME type, falling back to bin or
 * application/octet-stream. thumbnail decodes what ImageIO can read, scales it down by
 * nearest-pixel sampling and re-encodes it through png, giving null when that throws.
 */
package com.ixtavo.wuhan.server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntBinaryOperator;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import javax.imageio.ImageIO;

/** Small PDF / PNG / HTML files, generated in code for the weather stand-in. */
final class Media {
    private Media() {
    }

    /**
     * A minimal PDF: one page per entry of {@code pages} (each a list of text lines, ASCII),
     * Helvetica, and {@code title} (any Unicode) in the document info dictionary.
     */
    static byte[] pdf(String title, List<List<String>> pages) {
        int n = pages.size();
        List<String> objs = new ArrayList<>(); // object i+1 = objs.get(i)
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < n; i++) kids.append(4 + 2 * i).append(" 0 R ");
        objs.add("<< /Type /Catalog /Pages 2 0 R >>");
        objs.add("<< /Type /Pages /Kids [ " + kids + "] /Count " + n + " >>");
        objs.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
        for (int i = 0; i < n; i++) {
            StringBuilder c = new StringBuilder("BT /F1 14 Tf 50 790 Td 18 TL\n");
            for (String line : pages.get(i)) c.append('(').append(pdfText(line)).append(") Tj T*\n");
            c.append("ET\n");
            objs.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents "
                    + (5 + 2 * i) + " 0 R >>");
            objs.add("<< /Length " + c.length() + " >>\nstream\n" + c + "endstream");
        }
        StringBuilder hex = new StringBuilder("FEFF");
        for (char ch : title.toCharArray()) hex.append(String.format("%04X", (int) ch));
        objs.add("<< /Title <" + hex + "> /Producer (Wuhan weather stand-in) >>");

        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objs.size()];
        for (int i = 0; i < objs.size(); i++) {
            offsets[i] = out.length(); // all ASCII, so chars == bytes
            out.append(i + 1).append(" 0 obj\n").append(objs.get(i)).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(objs.size() + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) out.append(String.format("%010d 00000 n \n", off));
        out.append("trailer\n<< /Size ").append(objs.size() + 1).append(" /Root 1 0 R /Info ").append(objs.size())
                .append(" 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.US_ASCII);
    }

    private static String pdfText(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '(' || c == ')' || c == '\\') sb.append('\\').append(c);
            else sb.append(c >= 32 && c < 127 ? c : '?');
        }
        return sb.toString();
    }

    /** An RGB PNG of w x h pixels; {@code rgb} gives 0xRRGGBB for (x, y). */
    static byte[] png(int w, int h, IntBinaryOperator rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                byte[] row = new byte[1 + 3 * w]; // filter byte 0, then RGB
                for (int y = 0; y < h; y++) {
                    for (int x = 0; x < w; x++) {
                        int c = rgb.applyAsInt(x, y);
                        row[1 + 3 * x] = (byte) (c >> 16);
                        row[2 + 3 * x] = (byte) (c >> 8);
                        row[3 + 3 * x] = (byte) c;
                    }
                    z.write(row);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2)
                    .put((byte) 0).put((byte) 0).put((byte) 0).array());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** A small HTML page for a life-info document. */
    static byte[] html(String title, String time, String body) {
        String t = esc(title);
        return ("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + t + "</title></head>\n<body><h2>" + t + "</h2>\n<p>发布时间：" + esc(time) + "</p>\n<p>"
                + esc(body) + "</p>\n</body></html>\n").getBytes(StandardCharsets.UTF_8);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** "png", "jpg", "gif" or "bin" from the first bytes. */
    static String kind(byte[] b) {
        if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') return "png";
        if (b.length > 2 && (b[0] & 0xff) == 0xFF && (b[1] & 0xff) == 0xD8) return "jpg";
        if (b.length > 3 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') return "gif";
        return "bin";
    }

    static String contentType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1);
        switch (ext) {
            case "pdf": return "application/pdf";
            case "png": return "image/png";
            case "jpg": return "image/jpeg";
            case "gif": return "image/gif";
            case "html": return "text/html; charset=UTF-8";
            default: return "application/octet-stream";
        }
    }

    /** A PNG thumbnail at most {@code max} px wide/high, or null if the bytes are no readable image. */
    static byte[] thumbnail(byte[] img, int max) {
        try {
            BufferedImage src = ImageIO.read(new ByteArrayInputStream(img));
            if (src == null) return null;
            double k = Math.min(1.0, (double) max / Math.max(src.getWidth(), src.getHeight()));
            int w = Math.max(1, (int) (src.getWidth() * k)), h = Math.max(1, (int) (src.getHeight() * k));
            return png(w, h, (x, y) -> src.getRGB((int) (x / k), (int) (y / k)) & 0xffffff);
        } catch (Exception | LinkageError e) {
            return null;
        }
    }
}
