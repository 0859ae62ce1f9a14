/*
 * Checks the result code that VolleyTools puts in Message.what for each kind of outcome, against a
 * real HTTP server on the loopback address. Each test builds a VolleyTools whose listener copies
 * every Message into answers, then starts the server and fires one request at a time. It waits for
 * the new answer before sending the next, so answers line up with requests in order. The server
 * and its thread pool are shut down in finally, so a failed assertion leaves nothing running.
 */
package com.ixtavo.wuhan;

import android.os.Message;

import com.norvivia.httpsurface.VolleyTools;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Issue 3: the result codes every job's request reports (VolleyTools): 200 with the body, 802 for an
 * empty body, 500 for a server error, 800 for a refusal or a client error, 801 for a timeout.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // as StartTest: one sandbox, so one stand-in server on its port
public class VolleyToolsTest {

    private HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final List<Message> answers = new ArrayList<>();

    /** A local server: each answer is the request body (or "ok"): /empty has none, /fail is a 500, /gone a 404, /slow takes 2 s. */
    private String startServer() throws Exception {
        // Port 0 lets the system pick a free port, which the returned base URL then carries.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.setExecutor(pool);
        server.createContext("/", (HttpExchange ex) -> {
            String path = ex.getRequestURI().getPath();
            // The body is read first so the request is consumed; an empty body becomes ok, so a
            // posted form is echoed back and a plain GET answers ok.
            byte[] body = ex.getRequestBody().readAllBytes();
            if (body.length == 0) {
                body = "ok".getBytes(StandardCharsets.UTF_8);
            }
            if (path.equals("/slow")) {
                try {
                    // The 2 s sleep is far longer than the 300 ms timeout the test sets, so /slow
                    // always times out.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            int status = path.equals("/fail") ? 500 : path.equals("/gone") ? 404 : 200;
            if (path.equals("/empty")) {
                body = new byte[0];
            }
            // A length of -1 tells HttpServer to send no body at all, which is how /empty gives a
            // zero-length answer; 0 would instead mean a chunked body of unknown length.
            ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private VolleyTools tools() throws Exception {
        VolleyTools vt = new VolleyTools(Host.install());
        vt.setListener(new VolleyTools.VolleyRequestHttpListener() {
            @Override
            public void getRequestData(Message msg) {
                // A copy is kept because the Message passed to the callback may be reused once it
                // returns.
                answers.add(Message.obtain(msg));
            }
        });
        return vt;
    }

    /** Waits for the next answer and returns it. */
    private Message answer() throws Exception {
        // The count is taken before waiting, so the answer returned is the first one added after
        // the call: with 3 answers stored it waits for a fourth and returns index 3.
        final int n = answers.size();
        assertTrue(Host.waitUntil(() -> answers.size() > n));
        return answers.get(n);
    }

    @Test
    public void eachKindOfAnswerGetsItsCode() throws Exception {
        VolleyTools vt = tools();
        String base = startServer();
        try {
            // the form is posted as the body (LiveListActivity's page, row, type)
            vt.getJsonDate(base + "/ok", Collections.singletonMap("page", "2"), 1);
            Message m = answer();
            assertEquals(200, m.what);
            // The server echoes the request body, so text starting with page=2 shows the map was
            // posted as the form body.
            assertTrue(m.obj.toString().startsWith("page=2"));
            vt.getJsonDate(base + "/empty", Collections.<String, String>emptyMap(), 0);
            assertEquals(802, answer().what);
            vt.getJsonDate(base + "/fail", Collections.<String, String>emptyMap(), 0);
            assertEquals(500, answer().what);
            vt.getJsonDate(base + "/gone", Collections.<String, String>emptyMap(), 0);
            // A 404 counts as a client error and is reported as 800, not 500.
            assertEquals(800, answer().what);

            int closed;
            // Binding a ServerSocket to port 0 and closing it at once yields a port nothing
            // listens on, so the request is refused and the message must name Volley's
            // NoConnectionError.
            try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
                closed = free.getLocalPort();
            }
            vt.getJsonDate("http://127.0.0.1:" + closed + "/ok", Collections.<String, String>emptyMap(), 0);
            m = answer();
            assertEquals(800, m.what);
            assertTrue(m.obj.toString().contains("NoConnectionError"));

            // 300 ms is well under the 2 s that /slow waits, so this request ends in 801.
            vt.setRequestconnectTime(300);
            vt.getJsonDate(base + "/slow", Collections.<String, String>emptyMap(), 0);
            assertEquals(801, answer().what);
            // one retry, then the timeout is reported
            vt.setRestartNumber(1);
            vt.getJsonDate(base + "/slow", Collections.<String, String>emptyMap(), 0);
            // The retry meets the same 2 s delay, so the outcome is again 801.
            assertEquals(801, answer().what);
        } finally {
            server.stop(0);
            pool.shutdownNow();
        }
    }

    @Test
    public void plainGetGetsTheSameCodes() throws Exception {
        VolleyTools vt = tools();
        String base = startServer();
        try {
            // With only a URL no body is sent, so the server's default ok comes back as the whole
            // obj.
            vt.getJsonDate(base + "/ok");
            Message m = answer();
            assertEquals(200, m.what);
            assertEquals("ok", m.obj);
            vt.getJsonDate(base + "/empty");
            assertEquals(802, answer().what);
            vt.getJsonDate(base + "/fail");
            assertEquals(500, answer().what);
            vt.getJsonDate(base + "/gone");
            assertEquals(800, answer().what);
        } finally {
            server.stop(0);
            pool.shutdownNow();
        }
    }
}
