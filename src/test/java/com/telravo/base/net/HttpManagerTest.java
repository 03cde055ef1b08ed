/*
 * Robolectric tests that send HttpManager requests to an ApiServer, covering query and JSON posts,
 * multipart upload with progress, file download, cancellation by tag, retry, HTTP errors, debug
 * logging with cookies and certificate checks. Callbacks are delivered on the main looper, so each
 * test waits through Await.until, which idles the looper while worker threads finish. Recorder
 * logs the order of start, success, error and finish so the sequence can be asserted, and its
 * resultObject waits for finish before parsing the body's resultObject field. tearDown drops the
 * X-Client global header from the singleton so it is not sent by later tests.
 */
package com.telravo.base.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telravo.base.net.callback.FileDownloadCallback;
import com.telravo.base.net.callback.JsonCallback;
import com.telravo.base.net.callback.ResponseCallback;
import com.telravo.base.net.callback.StringCallback;
import com.telravo.base.net.https.SslHelper;
import com.telravo.base.net.model.HttpHeaders;
import com.telravo.base.net.model.Progress;
import com.telravo.base.net.model.Response;
import com.telravo.base.net.request.base.Request;
import com.telravo.base.net.support.TrustVerifier;
import com.telravo.repairedoutside.http.Model;
import standin.api.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSocket;

@RunWith(RobolectricTestRunner.class)
public class HttpManagerTest {

    /**
     * Echo endpoint: its resultObject carries back the method, params and headers the request
     * sent.
     */
    static final String ECHO = "https://host.example/debug/echo";

    /** Records what reaches a StringCallback, and on which thread. */
    static class Recorder extends StringCallback {
        /**
         * Callback names in call order; a normal call gives start, success, finish, and a failed
         * one puts error second.
         */
        final List<String> events = new ArrayList<>();
        Response<String> result;
        boolean onMainThread;

        @Override
        public void onStart(Request<String, ? extends Request> request) {
            events.add("start");
        }

        @Override
        public void onSuccess(Response<String> response) {
            events.add("success");
            result = response;
            // Lets a test require that success was delivered on the main thread.
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
        }

        @Override
        public void onError(Response<String> response) {
            // Base handling runs before the event is recorded.
            super.onError(response);
            events.add("error");
            result = response;
        }

        @Override
        public void onFinish() {
            events.add("finish");
        }

        JsonObject resultObject() throws Exception {
            // Waits for finish rather than success so error paths return too; the body is then
            // parsed and its resultObject returned.
            Await.until(() -> events.contains("finish"));
            return JsonParser.parseString(result.body()).getAsJsonObject().getAsJsonObject("resultObject");
        }
    }

    @Before
    public void setUp() throws Exception {
        ApiServer.start();
        ApiServer.reset();
        Await.startApp();
    }

    @After
    public void tearDown() {
        // Headers can be null if no global header was ever added; X-Client is removed so the
        // shared singleton stops sending it.
        if (HttpManager.getInstance().getHeaders() != null) {
            HttpManager.getInstance().getHeaders().headersMap.remove("X-Client");
        }
    }

    @Test
    public void getCarriesQueryParamsAndGlobalAndRequestHeaders() throws Exception {
        HttpManager.getInstance().addHeaders(new HttpHeaders("X-Client", "repair"));
        Recorder callback = new Recorder();
        // Header names come back lower-cased in the echo, hence x-client and x-trace below; the
        // non-ASCII param must survive the round trip.
        HttpManager.get(ECHO).params("city", "上海").headers("X-Trace", "t1").execute(callback);

        JsonObject echo = callback.resultObject();
        assertEquals("GET", echo.get("method").getAsString());
        assertEquals("上海", echo.getAsJsonObject("params").get("city").getAsString());
        assertEquals("repair", echo.getAsJsonObject("headers").get("x-client").getAsString());
        assertEquals("t1", echo.getAsJsonObject("headers").get("x-trace").getAsString());
        assertEquals(java.util.Arrays.asList("start", "success", "finish"), callback.events);
        assertTrue(callback.onMainThread);
    }

    @Test
    public void postJsonBodyIsParsedIntoTheCallbacksType() throws Exception {
        final Response<?>[] result = new Response[1];
        // The JSON body is echoed back and JsonCallback parses it into a Model with a Map result;
        // age 30 comes back as the string 30 in params.
        HttpManager.post(ECHO).headers("encryption", "0").upJson("{\"name\":\"张三\",\"age\":30}")
                .execute(new JsonCallback<Model<Map<String, Object>>>() {
                    @Override
                    public void onSuccess(Response<Model<Map<String, Object>>> response) {
                        result[0] = response;
                    }
                });
        Await.until(() -> result[0] != null);
        // The cast is needed because the array holds Response<?>.
        Model<Map<String, Object>> model = (Model<Map<String, Object>>) result[0].body();
        assertEquals("0000", model.getResultCode());
        assertEquals(Collections.singletonMap("name", "张三").get("name"), ((Map) model.getResultObject().get("params")).get("name"));
        assertEquals("30", ((Map) model.getResultObject().get("params")).get("age"));
    }

    @Test
    public void multipartUploadReportsProgressAndTheFileDownloadsBack() throws Exception {
        // 200 KiB of seeded random bytes, so the downloaded copy can be compared byte for byte.
        byte[] data = new byte[200 * 1024];
        new java.util.Random(7).nextBytes(data);
        File file = File.createTempFile("photo", ".jpg");
        Files.write(file.toPath(), data);
        final List<Float> uploaded = new ArrayList<>();
        Recorder upload = new Recorder() {
            @Override
            public void onProgress(Progress progress) {
                uploaded.add(progress.fraction);
            }
        };
        // A File param makes the post multipart; the server reports each stored file's size by
        // name and each text field.
        HttpManager.post("https://host.example/debug/upload").params("note", "前门").params("photo", file).execute(upload);
        JsonObject stored = upload.resultObject();
        assertEquals(data.length, stored.getAsJsonObject("files").get(file.getName()).getAsInt());
        assertEquals("前门", stored.getAsJsonObject("fields").get("note").getAsString());
        // The last upload fraction must be 1, meaning the whole body was written.
        assertEquals(1f, uploaded.get(uploaded.size() - 1), 0.0001f);

        final List<Float> downloaded = new ArrayList<>();
        final File[] saved = new File[1];
        // Downloads the uploaded file by name; the saved file must keep that name and identical
        // bytes, with progress ending at 1.
        HttpManager.get("https://host.example/debug/files/" + file.getName()).execute(new FileDownloadCallback() {
            @Override
            public void downloadProgress(Progress progress) {
                downloaded.add(progress.fraction);
            }

            @Override
            public void onSuccess(Response<File> response) {
                saved[0] = response.body();
            }
        });
        Await.until(() -> saved[0] != null);
        assertEquals(file.getName(), saved[0].getName());
        assertArrayEquals(data, Files.readAllBytes(saved[0].toPath()));
        assertEquals(1f, downloaded.get(downloaded.size() - 1), 0.0001f);
    }

    @Test
    public void cancelRequestsStopsTheCallsWithThatTag() throws Exception {
        Recorder slow = new Recorder();
        // Tagged screen with a 3000 ms delay so it is still in flight when cancelled about 200 ms
        // later; other has a 300 ms delay and a different tag.
        HttpManager.get(ECHO).params("delay", "3000").tag("screen").execute(slow);
        Recorder other = new Recorder();
        HttpManager.get(ECHO).params("delay", "300").tag("other").execute(other);
        // Idling first lets both onStart callbacks run, which is why the cancelled call still
        // records start.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(200);
        HttpManager.getInstance().cancelRequests("screen");

        Await.until(() -> other.events.contains("finish"));
        // The untouched call finishes normally, with success right after start.
        assertEquals("success", other.events.get(1));
        // The cancelled call gets no success, error or finish.
        assertEquals(Collections.singletonList("start"), slow.events);

        // cancelled on the same turn as execute(): nothing is sent and nothing calls back
        List<Recorder> early = new ArrayList<>();
        // Six posts that would store early0 to early5 are cancelled before the looper turns; after
        // 500 ms each key reads back with no value, and those recorders got no events, not even
        // start.
        for (int i = 0; i < 6; i++) {
            early.add(new Recorder());
            HttpManager.post("https://host.example/debug/value").params("key", "early" + i).params("value", "sent")
                    .tag("batch").execute(early.get(i));
        }
        HttpManager.getInstance().cancelRequests("batch");
        Thread.sleep(500);
        for (int i = 0; i < 6; i++) {
            Recorder check = new Recorder();
            HttpManager.get("https://host.example/debug/value").params("key", "early" + i).execute(check);
            assertNull(check.resultObject().get("value"));
            assertEquals(Collections.emptyList(), early.get(i).events);
        }
    }

    @Test
    public void stringResponseCallbackGetsTheBodyText() throws Exception {
        final String[] text = new String[1];
        HttpManager.get(ECHO).params("city", "北京").execute(new ResponseCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                text[0] = response.body();
            }
        });
        Await.until(() -> text[0] != null);
        assertEquals("北京", JsonParser.parseString(text[0]).getAsJsonObject().getAsJsonObject("resultObject")
                .getAsJsonObject("params").get("city").getAsString());
    }

    @Test
    public void networkErrorIsRetriedOnceWhenRetryIsOn() throws Exception {
        Recorder retried = new Recorder();
        // The flaky endpoint fails at first; retry has not been turned off yet, so a single retry
        // is expected to succeed and echo id a.
        HttpManager.get("https://host.example/debug/flaky").params("id", "a").execute(retried);
        assertEquals("a", retried.resultObject().get("id").getAsString());

        HttpManager.getInstance().setRetry(false);
        Recorder failed = new Recorder();
        HttpManager.get("https://host.example/debug/flaky").params("id", "b").execute(failed);
        Await.until(() -> failed.events.contains("finish"));
        assertEquals("error", failed.events.get(1));
        // With retry off the failure ends in onError with code -1 rather than an HTTP status.
        assertEquals(-1, failed.result.code());
    }

    @Test
    public void httpErrorReachesOnErrorWithItsBody() throws Exception {
        Recorder callback = new Recorder();
        HttpManager.get("https://host.example/api/none").headers("encryption", "0").execute(callback);
        Await.until(() -> callback.events.contains("finish"));
        assertEquals("error", callback.events.get(1));
        // A 404 keeps its body, which carries the error code 1404.
        assertEquals(404, callback.result.code());
        assertTrue(callback.result.body().contains("1404"));

        final List<Response<File>> failed = new ArrayList<>();
        // A failed download must report 404 with a null file and leave nothing under download on
        // external storage.
        HttpManager.get("https://host.example/debug/files/none.apk").execute(new FileDownloadCallback() {
            @Override
            public void onSuccess(Response<File> response) {
                failed.add(response);
            }

            @Override
            public void onError(Response<File> response) {
                failed.add(response);
            }
        });
        Await.until(() -> !failed.isEmpty());
        assertEquals(404, failed.get(0).code());
        assertNull(failed.get(0).body());
        assertFalse(new File(android.os.Environment.getExternalStorageDirectory(), "download/none.apk").exists());
    }

    @Test
    public void debugLevelLogsBodiesAndCookiesAreKeptBetweenRequests() throws Exception {
        final List<String> lines = new ArrayList<>();
        // Captures java.util.logging output of the RepairedOutside logger, the name init is given
        // below.
        Logger.getLogger("RepairedOutside").addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                lines.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        android.app.Application app = Await.startApp();
        // With debug on, the second request must send the JSESSIONID cookie set by the first, and
        // the log must hold the request line and the full response body.
        HttpManager.getInstance().setDebug(true).init(app, "RepairedOutside");
        Recorder first = new Recorder();
        HttpManager.get(ECHO).execute(first);
        assertNull(first.resultObject().getAsJsonObject("headers").get("cookie"));
        Recorder second = new Recorder();
        HttpManager.get(ECHO).execute(second);
        assertTrue(second.resultObject().getAsJsonObject("headers").get("cookie").getAsString().startsWith("JSESSIONID="));
        assertTrue(lines.toString(), lines.contains("--> GET " + ECHO));
        assertTrue(lines.contains(second.result.body()));
    }

    @Test
    public void trustVerifierRefusesAChainWithoutATrustedIssuer() throws Exception {
        // The verifier allows only one named issuer, which the echo server's chain lacks, so the
        // call must end with an SSLHandshakeException.
        TrustVerifier verifier = new TrustVerifier();
        verifier.setEnabled(true);
        verifier.setAllowedIssuers(new String[]{"GeoTrust"});
        android.app.Application app = Await.startApp();
        HttpManager.getInstance().setSslConfig(verifier).init(app, "RepairedOutside");
        Recorder callback = new Recorder();
        HttpManager.get(ECHO).execute(callback);
        Await.until(() -> callback.events.contains("finish"));
        assertTrue(String.valueOf(callback.result.getException()), callback.result.getException() instanceof SSLHandshakeException);
    }

    @Test
    public void enabledTrustVerifierAcceptsOnlyAHostThatTheCertificateNames() throws Exception {
        // The shared instance is enabled here and disabled again in finally so later tests are not
        // affected.
        TrustVerifier.getInstance().setEnabled(true);
        try {
            for (String host : new String[]{"app.example", "other.example"}) {
                // Wraps a plain socket to localhost:443 while presenting a chosen host name;
                // verify must return true only for app.example, the name the certificate carries.
                SSLSocket socket = (SSLSocket) SslHelper.createDefault().socketFactory.createSocket(new Socket("localhost", 443), host, 443, true);
                try {
                    assertEquals(host, host.equals("app.example"), TrustVerifier.hostnameVerifier.verify(host, socket.getSession()));
                } finally {
                    socket.close();
                }
            }
        } finally {
            TrustVerifier.getInstance().setEnabled(false);
        }
    }
}
