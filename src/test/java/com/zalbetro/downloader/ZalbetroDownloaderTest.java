/*
 * Tests ZalbetroDownloaderModule end to end against a local JDK HttpServer on a free port, which
 * sends a 200000-byte file slowly enough for tests to catch a download midway. Every change the
 * module reports lands in changes through onDownloadChangCallback. state() and states() read a
 * url's latest state and its run of distinct states from there, and await() polls while idling the
 * main looper so posted callbacks arrive. tearDown sets the check flag back to true and the task
 * limit to 3 for later tests. The last test also covers HttpClient's parsing to the listener's
 * type and the ZalbetroCheckManager check.
 */
package com.zalbetro.downloader;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gh.ghdownload.DownloadConfig;
import com.gh.ghdownload.db.DBController;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.zalbetro.downloader.http.HttpClient;
import com.zalbetro.downloader.http.HttpRequest;
import com.zalbetro.downloader.http.HttpResponseListener;
import com.zalbetro.downloader.http.ZalbetroCheckManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import okhttp3.Headers;
import okhttp3.ResponseBody;
import retrofit2.Call;

@RunWith(RobolectricTestRunner.class)
public class ZalbetroDownloaderTest {

    /**
     * Refilled in setUp from Random(1), so every run serves the same bytes, and assertArrayEquals
     * checks the saved file against it.
     */
    private static final byte[] FILE = new byte[200000];
    private static final String JSON_BODY = "{\"Type\":200,\"Content\":\"ok\",\"Data\":\"d\"}";
    /**
     * Synchronized because the server's handler threads add to it while the test thread reads it.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final List<Object> changes = new ArrayList<>();
    private HttpServer server;
    private String base;
    private ZalbetroDownloaderModule module;

    @Before
    public void setUp() throws IOException {
        new Random(1).nextBytes(FILE);
        // Port 0 lets the system pick a free port, and base is built from the one actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        // A thread pool lets slow file responses run side by side, which the two-download tests
        // need.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        module = new ZalbetroDownloaderModule();
        module.mWXSDKInstance = new WXSDKInstance(Robolectric.buildActivity(Activity.class).setup().get());
        // Set before any test call, so each state change is recorded from the first.
        module.onDownloadChangCallback(callback(changes));
    }

    @After
    public void tearDown() {
        server.stop(0);
        ZalbetroCheckManager.enable = true;
        DownloadConfig.getInstance().setMax_download_tasks(3);
    }

    /**
     * /json answers JSON; /file/* the file in slow chunks, from a "bytes=N-" Range; others 404.
     */
    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String range = exchange.getRequestHeaders().getFirst("Range");
        requests.add(path + " " + range);
        try (OutputStream out = exchange.getResponseBody()) {
            if (path.equals("/json")) {
                exchange.sendResponseHeaders(200, JSON_BODY.length());
                out.write(JSON_BODY.getBytes());
            } else if (path.startsWith("/file/")) {
                // Every non-digit is stripped, so the header bytes=60000- gives a start offset of
                // 60000.
                int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
                // The length sent is what remains after from, with 206 for a ranged reply; 404
                // goes out with -1, meaning no body.
                exchange.sendResponseHeaders(range == null ? 200 : 206, FILE.length - from);
                // Ten 20000-byte chunks 40 ms apart make a full file take about 400 ms, long
                // enough to pause or cancel while bytes still arrive.
                for (int i = from; i < FILE.length; i += 20000) {
                    out.write(FILE, i, Math.min(20000, FILE.length - i));
                    out.flush();
                    Thread.sleep(40);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
        } catch (InterruptedException e) {
            // The handler may throw only IOException, so the interrupt from sleep is wrapped in
            // one.
            throw new IOException(e);
        }
    }

    @Test
    public void checkSignReportsTheFlagAndDownloadsNothingWhileFalse() {
        List<Object> got = new ArrayList<>();
        module.checkSignCallback(callback(got));
        ZalbetroCheckManager.enable = false;
        module.checkSignCallback(callback(got));
        module.downloadData(options(base + "/file/a.bin", null), callback(got));
        shadowOf(getMainLooper()).idle();
        assertEquals("[{\"checkSign\":\"success\",\"name\":\"com.android.linglan.ui\"},"
                + " {\"checkSign\":\"failuer\",\"name\":\"com.android.linglan.ui\"}]", got.toString());
        assertTrue(changes.isEmpty() && requests.isEmpty());
    }

    @Test
    public void downloadsANewUrlToItsLastSegmentOrReportsWhyNot() throws Exception {
        List<Object> got = new ArrayList<>();
        module.downloadData(new JSONObject(), callback(got));
        module.downloadData(options(base + "/file/x.bin", "../x.bin"), callback(got));
        assertEquals("[url is null, fileName is invalid]", got.toString());

        module.downloadData(options(base + "/file/a.bin", null), null);
        module.downloadData(options(base + "/missing.bin", null), null);
        await(() -> state(base + "/file/a.bin") == 4 && state(base + "/missing.bin") == 5);
        assertEquals("[6, 2, 4]", states(base + "/file/a.bin").toString());
        JSONObject done = last(base + "/file/a.bin");
        assertEquals(DownloadConfig.DOWNLOAD_PATH + "a.bin", done.getString("filePath"));
        assertEquals(FILE.length, done.getLongValue("receivedSize"));
        assertEquals(FILE.length, done.getLongValue("expectedSize"));
        assertEquals(100, done.getIntValue("progress"));
        assertArrayEquals(FILE, Files.readAllBytes(new File(DownloadConfig.DOWNLOAD_PATH + "a.bin").toPath()));
        assertTrue(requests.contains("/file/a.bin null"));
    }

    @Test
    public void aPausedDownloadResumesFromItsPartWithARange() throws Exception {
        String url = base + "/file/c.bin";
        File file = new File(DownloadConfig.DOWNLOAD_PATH + "c.bin");
        module.downloadData(options(url, null), null);
        await(() -> state(url) == 2 && file.length() > 0);
        List<Object> got = new ArrayList<>();
        module.cancelData(options(url, null), callback(got));
        assertEquals(url, ((JSONObject) got.get(0)).getJSONObject("cancelData").getString("url"));
        // Gives the cancelled transfer time to stop writing before the partial length is checked.
        Thread.sleep(100);
        assertTrue(file.exists() && file.length() < FILE.length);

        module.downloadData(options(url, null), null);
        await(() -> state(url) == 4);
        assertEquals("[6, 2, 3, 7, 6, 2, 4]", states(url).toString());
        String resumed = requests.get(requests.size() - 1);
        assertTrue(resumed, resumed.matches("/file/c.bin bytes=[1-9]\\d*-"));
        assertArrayEquals(FILE, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void runsAtMostMaxNumAndPausesAndResumesAll() throws Exception {
        String first = base + "/file/d.bin";
        String second = base + "/file/e.bin";
        List<Object> got = new ArrayList<>();
        module.setDownloadingMaxNum(JSON.parseObject("{\"maxNum\":1}"));
        module.downloadData(options(first, null), null);
        module.downloadData(options(second, null), null);
        assertEquals(1, state(second));
        module.cancelAllDownloads(callback(got));
        assertEquals("[{\"cancellAll\":\"success\"}]", got.toString());
        assertTrue(state(first) == 3 && state(second) == 3);

        module.receipt(options(second, null), null);
        module.startAllDownloads();
        assertEquals("[1, 3, 7, 6]", states(second).toString());
        assertEquals("[6, 3, 7, 1]", states(first).subList(0, 4).toString());
        await(() -> state(first) == 4 && state(second) == 4);
    }

    @Test
    public void removesOneOrAllAndListsWhatIsLeft() throws Exception {
        String first = base + "/file/f.bin";
        File file = new File(DownloadConfig.DOWNLOAD_PATH + "f.bin");
        module.downloadData(options(first, null), null);
        module.downloadData(options(base + "/file/g.bin", null), null);
        await(() -> file.length() > 0);
        List<Object> got = new ArrayList<>();
        module.removeData(options(first, null), callback(got));
        assertEquals(8, state(first));
        assertEquals(first, ((JSONObject) got.get(0)).getJSONObject("removeData").getString("url"));
        assertNull(DBController.getInstance(module.mWXSDKInstance.getContext()).queryByUrl(first));
        await(() -> !file.exists());

        module.allDownloadsCallback(callback(got));
        assertEquals(base + "/file/g.bin", ((JSONObject) got.get(1)).getJSONArray("urls").getJSONObject(0).getString("url"));
        module.removeAllData(callback(got));
        module.allDownloadsCallback(callback(got));
        assertEquals("[{\"removeAll\":\"success\"}, {\"urls\":[]}]", got.subList(2, 4).toString());
        await(() -> !new File(DownloadConfig.DOWNLOAD_PATH + "g.bin").exists());
    }

    @Test
    public void httpClientParsesToTheListenersTypeAndTheCheckFailsOpen() throws Exception {
        List<Object> got = Collections.synchronizedList(new ArrayList<>());
        HttpClient.getInstance().send(HttpRequest.requestGet(base + "/json"), new HttpResponseListener<ZalbetroCheckManager.MResult>() {
            @Override
            public void onResponse(ZalbetroCheckManager.MResult data, Headers headers) {
                got.add(data.getType() + " " + data.getContent() + " " + data.getData());
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                got.add(t);
            }
        });
        await(() -> got.size() == 1);
        int refused;
        // Binds a free port and closes it at once, so nothing listens there and the second request
        // is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            refused = socket.getLocalPort();
        }
        for (String url : new String[]{base + "/json", "http://127.0.0.1:" + refused + "/json"}) {
            // Each request adds exactly one entry, so the wait ends on this request's answer
            // before the next is sent.
            int expected = got.size() + 1;
            HttpClient.getInstance().send(HttpRequest.requestGet(url), new HttpResponseListener<String>() {
                @Override
                public void onResponse(String data, Headers headers) {
                    got.add(data);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    got.add(t.getClass());
                }
            });
            await(() -> got.size() == expected);
        }
        ZalbetroCheckManager.check(module.mWXSDKInstance.getContext(), (success, message) -> got.add(success + " " + message));
        await(() -> got.size() == 4);
        assertEquals("[200 ok d, " + JSON_BODY + ", " + ConnectException.class + ", true ]", got.toString());
    }

    /**
     * fileName may be null, and then the module names the file after the url's last segment, as
     * the a.bin test shows.
     */
    private static JSONObject options(String url, String fileName) {
        JSONObject options = new JSONObject();
        options.put("url", url);
        options.put("fileName", fileName);
        return options;
    }

    /**
     * Scans all of changes and keeps the latest match for url, or null if there is none.
     */
    private JSONObject last(String url) {
        JSONObject found = null;
        for (Object change : changes) {
            if (url.equals(((JSONObject) change).getString("url"))) {
                found = (JSONObject) change;
            }
        }
        return found;
    }

    private int state(String url) {
        JSONObject last = last(url);
        // 0 when nothing has been reported for url yet.
        return last == null ? 0 : last.getIntValue("state");
    }

    /**
     * The url's states as they changed, repeats left out.
     */
    private List<Integer> states(String url) {
        List<Integer> states = new ArrayList<>();
        for (Object change : changes) {
            int state = ((JSONObject) change).getIntValue("state");
            // For one url reporting 6, 6, 2, 2, 4 this yields [6, 2, 4]; other urls' changes in
            // between do not split a run.
            if (url.equals(((JSONObject) change).getString("url")) && (states.isEmpty() || states.get(states.size() - 1) != state)) {
                states.add(state);
            }
        }
        return states;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 1000 times, 10 ms apart (about 10 s), idling the main looper each round; the
        // final assert fails the test on a timeout.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static JSCallback callback(List<Object> got) {
        // Both invoke forms add to the list, so a callback the module keeps alive records every
        // call.
        return new JSCallback() {
            @Override
            public void invoke(Object data) {
                got.add(data);
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                got.add(data);
            }
        };
    }
}
