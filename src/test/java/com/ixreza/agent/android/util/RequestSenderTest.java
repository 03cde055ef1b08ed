/*
 * Robolectric tests for RequestSender against a local CollectorServer that knows one app token and
 * two upload keys. They cover finding the process and its handler, building the request envelope
 * and saving its header under the crash guard, posting queued uploads in order, compressed or
 * plain config requests, matching extended config rules, and merging several upload records into
 * one. AgentSettings and SdkFlags are global and some tests change them, so tearDown sets them
 * back for the tests that follow.
 */
package com.ixreza.agent.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonParser;
import com.ixreza.agent.android.comm.transfer.ConfigRequestBean;
import com.ixreza.agent.android.comm.transfer.SDKRequestBean;
import com.ixreza.agent.android.comm.upload.UploadRequest;
import com.ixreza.config.AgentSettings;
import com.ixreza.config.DeviceInfo;
import com.ixreza.context.AgentContext;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.CollectorServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestSenderTest {
    private Application app;
    private CollectorServer collector;
    private RequestSender sender;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        collector = new CollectorServer();
        // token-1 accepts key-1 and key-2 as upload keys; keepsARefusedUploadAndThoseAfterItQueued
        // depends on any other key being refused.
        collector.registerApp("token-1", "key-1", "key-2");
        sender = newSender("token-1");
    }

    @After
    public void tearDown() {
        collector.stop();
        // Compression is turned back on and skipLsAndVc off, so every test starts from the same
        // global settings whatever ran before it.
        AgentSettings.getInstance().compressEnabled.set(true);
        SdkFlags.skipLsAndVc = false;
    }

    private RequestSender newSender(String token) {
        // Both endpoints point at the collector; newSender with an unknown token reaches the same
        // server but under an unregistered token.
        return new RequestSender(new AgentContext(app, token, collector.url("/config"), collector.url("/upload")));
    }

    @Test
    public void findsAppAndProcessAndGivesOneHandlerOnItsOwnLooper() throws Exception {
        assertEquals(app.getPackageName(), RequestSender.getContext().getPackageName());
        assertEquals(app.getPackageName(), RequestSender.getProcessName());
        Handler handler = RequestSender.getHandler();
        // Repeated calls give the same Handler, and its looper is not the main one; posting a task
        // that counts down the latch proves that looper is running.
        assertSame(handler, RequestSender.getHandler());
        assertNotSame(Looper.getMainLooper(), handler.getLooper());
        CountDownLatch ran = new CountDownLatch(1);
        handler.post(ran::countDown);
        assertTrue(ran.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void buildsEnvelopeAndKeepsHeaderOnlyUnderCrashGuard() throws Exception {
        SharedPreferences head = app.getSharedPreferences("CrashRequestHead", 0);
        SDKRequestBean request = sender.buildRequest();
        assertEquals("token-1", request.mSdkProtoHeader.mApplicationToken);
        assertEquals("3.11.2", request.mSdkProtoHeader.mSdkVersion);
        assertSame(DeviceInfo.getInstance(), request.mSdkProtoHeader.mDeviceInfo);
        // Until the safeGuard flag is set in CrashSafeGuard prefs, buildRequest saves no header.
        assertFalse(head.contains("crashHead"));

        // Once safeGuard is true, the next buildRequest stores the header as JSON under crashHead,
        // and the test reads its token and device id back.
        app.getSharedPreferences("CrashSafeGuard", 0).edit().putBoolean("safeGuard", true).commit();
        sender.buildRequest();
        JSONObject saved = new JSONObject(head.getString("crashHead", null));
        assertEquals("token-1", saved.getString("applicationToken"));
        assertEquals(DeviceInfo.getInstance().getDeviceId(), saved.getJSONObject("deviceInfo").getString("deviceId"));
    }

    @Test
    public void postsEachQueuedUploadWithItsKeyAndHeadersAndReturnsLastAnswer() {
        Queue<UploadRequest> queue = new ArrayDeque<>();
        queue.add(new UploadRequest("key-1", "a".getBytes(), Collections.singletonMap("X-Session", "s1")));
        queue.add(new UploadRequest("key-2", "b".getBytes(), null));
        queue.add(new UploadRequest("key-2", "c".getBytes(), null));
        // The answer returned comes from the last post, and the queue is drained as the posts go
        // through.
        assertEquals(2, sender.sendQueuedUploads(queue).mReceived);
        assertTrue(queue.isEmpty());
        CollectorServer.Received first = collector.uploads("key-1").get(0);
        assertEquals("a", first.body);
        // A request's header map is sent as HTTP headers; null header maps are accepted too.
        assertEquals("s1", first.headers.get("X-Session").get(0));
        // Index 1 for key-2 being "c" shows the queue is sent in order: b before c.
        assertEquals("c", collector.uploads("key-2").get(1).body);
    }

    @Test
    public void keepsARefusedUploadAndThoseAfterItQueued() {
        Queue<UploadRequest> queue = new ArrayDeque<>();
        queue.add(new UploadRequest("key-1", "a".getBytes(), null));
        queue.add(new UploadRequest("stolen-key", "x".getBytes(), null));
        queue.add(new UploadRequest("key-1", "b".getBytes(), null));
        // The refused middle upload makes the call return null and stops sending: it and the
        // upload after it stay queued with the refused one at the head, and only the first key-1
        // post reached the collector.
        assertNull(sender.sendQueuedUploads(queue));
        assertEquals(2, queue.size());
        assertEquals("stolen-key", queue.peek().getApiKey());
        assertEquals(1, collector.uploads("key-1").size());
    }

    @Test
    public void sendsConfigRequestCompressedOnlyWhenSettingsSaySo() throws Exception {
        // The same request goes out twice, first with compressEnabled true and then false, and the
        // collector records whether each body arrived compressed.
        assertEquals(0, sender.sendConfigRequest(new ConfigRequestBean(), false).mStatusCode);
        AgentSettings.getInstance().compressEnabled.set(false);
        assertEquals(0, sender.sendConfigRequest(new ConfigRequestBean(), false).mStatusCode);
        List<CollectorServer.Received> got = collector.configRequests("token-1");
        assertTrue(got.get(0).compressed);
        assertFalse(got.get(1).compressed);
        // The uncompressed body is readable JSON whose envelope header carries the sender's token.
        assertEquals("token-1", new JSONObject(got.get(1).body).getJSONObject("sdkProtoHeader").getString("applicationToken"));
        // A sender with an unregistered token gets null instead of an answer.
        assertNull(newSender("unknown-token").sendConfigRequest(new ConfigRequestBean(), false));
    }

    @Test
    public void exConfigMatchesWhenEveryRuleOfOneType200SetPasses() {
        String brand = rule("brand", "=", Build.BRAND);
        collector.addRuleGroup("token-1", "100", "[" + brand + "]");
        // A group of type 100 does not count toward a match, even when its brand rule passes.
        assertFalse(sender.sendExConfigRequest(new ConfigRequestBean()));
        // Among type 200 groups, one group that passes every rule is enough: the first fails on
        // brand, while the second passes both brand and appid.
        collector.addRuleGroup("token-1", "200", "[" + rule("brand", "=", "nobrand") + "]",
                "[" + brand + "," + rule("appid", "=", app.getPackageName()) + "]");
        assertTrue(sender.sendExConfigRequest(new ConfigRequestBean()));
    }

    @Test
    public void evaluatesEachKindOfRule() {
        String os = String.valueOf(Build.VERSION.SDK_INT);
        DeviceInfo device = DeviceInfo.getInstance();
        // osversion is checked against Build.VERSION.SDK_INT; = with its own value, > 21 and < 99
        // must all hold, while < its own value must fail.
        assertTrue(matches(rule("osversion", "=", os), rule("osversion", ">", "21"), rule("osversion", "<", "99")));
        assertFalse(matches(rule("osversion", "<", os)));
        // sdkversion compares part by part as numbers: 3.11.2 is above 3.9 because 11 > 9, and
        // below 3.11.10 because 2 < 10, which plain string order would get wrong.
        assertTrue(matches(rule("sdkversion", "=", "3.11.2"), rule("sdkversion", ">", "3.9"), rule("sdkversion", "<", "3.11.10")));
        assertFalse(matches(rule("sdkversion", ">", "3.11.2")));
        assertFalse(matches(rule("appid", "=", "other.app")));
        // in takes a comma-separated list and passes when the device value is one of its items; a
        // rule with an unknown name, such as "unknown", does not make the group fail.
        assertTrue(matches(rule("deviceid", "in", "x," + device.getDeviceId()),
                rule("cputype", "in", "mips," + device.getCpuInfo().getCpuType()),
                rule("brand", "in", "XIAOMI," + Build.BRAND), rule("unknown", "=", "x")));
        assertFalse(matches(rule("brand", "in", "xiaomi,samsung")));
        // An empty rule list in a 200 group matches, while a rule with only a name and no operator
        // or value fails.
        assertTrue(matches());
        assertFalse(matches("{\"name\":\"brand\"}"));
    }

    private boolean matches(String... rules) {
        // Earlier groups are cleared so that each call is judged only on the given rules, all
        // placed in one group of type 200.
        collector.clearRules("token-1");
        collector.addRuleGroup("token-1", "200", "[" + String.join(",", rules) + "]");
        return sender.sendExConfigRequest(new ConfigRequestBean());
    }

    private static String rule(String name, String operator, String value) {
        // Builds one rule object by plain concatenation with no escaping, so the values used must
        // not contain quotes.
        return "{\"name\":\"" + name + "\",\"operator\":\"" + operator + "\",\"operatorValue\":\"" + value + "\"}";
    }

    @Test
    public void mergesUploadRecordsIntoOneAndCompressesThem() throws Exception {
        SDKRequestBean request = sender.buildRequest();
        // Two records: the second has an empty row in nr and has no ci.
        request.mUdr = JsonParser.parseString("{\"v\":1,\"d\":["
                + "{\"cmt\":10,\"mt\":1,\"si\":\"s1\",\"wr\":[[\"h\"],[\"a\"]],\"ar\":{\"x\":1},\"nr\":[[\"h\"],[\"n1\"]],"
                + "\"ci\":{\"c\":1},\"aet\":{\"e\":1},\"ls\":[[\"h\"],[\"l1\"]]},"
                + "{\"cmt\":20,\"mt\":2,\"si\":\"s2\",\"wr\":[[\"h\"],[\"b\"]],\"ar\":{\"x\":2},\"nr\":[[\"h\"],[\"\"],[\"n2\"]],"
                + "\"aet\":{\"e\":2},\"ls\":[[\"h\"],[\"l2\"]]}]}").getAsJsonObject();
        Queue<UploadRequest> queue = new ArrayDeque<>();
        // The bytes from serializeAndCompress are queued as an ordinary upload, so the collector
        // receives the merged form.
        queue.add(new UploadRequest("key-1", sender.serializeAndCompress(request), null));
        sender.sendQueuedUploads(queue);

        CollectorServer.Received upload = collector.uploads("key-1").get(0);
        assertTrue(upload.compressed);
        JSONObject body = new JSONObject(upload.body);
        assertEquals("token-1", body.getJSONObject("sdkProtoHeader").getString("applicationToken"));
        assertEquals(1, body.getJSONObject("udr").getInt("v"));
        assertEquals(1, body.getJSONObject("udr").getJSONArray("d").length());
        JSONObject merged = body.getJSONObject("udr").getJSONArray("d").getJSONObject(0);
        // Table-like arrays keep one header row and then append each record's data rows in order;
        // the empty nr row of the second record is dropped.
        assertEquals("[[\"h\"],[\"a\"],[\"b\"]]", merged.getJSONArray("wr").toString());
        assertEquals("[[\"h\"],[\"n1\"],[\"n2\"]]", merged.getJSONArray("nr").toString());
        assertEquals("[[\"h\"],[\"l1\"],[\"l2\"]]", merged.getJSONArray("ls").toString());
        // The two ar objects are gathered into an array of two.
        assertEquals(2, merged.getJSONArray("ar").length());
        // cmt and si come from the later record (20 and s2), while ci and aet keep the first
        // record's values, even though the second record has its own aet.
        assertEquals(20, merged.getLong("cmt"));
        assertEquals("s2", merged.getString("si"));
        assertEquals(1, merged.getJSONObject("ci").getInt("c"));
        assertEquals(1, merged.getJSONObject("aet").getInt("e"));
    }

    @Test
    public void mergeLeavesOutLsAndVcWhenFlaggedAndFailsOnRecordWithoutTimes() throws Exception {
        // With skipLsAndVc set, the merge leaves out ls even though the record has one, and leaves
        // out vc as well.
        SdkFlags.skipLsAndVc = true;
        JSONObject merged = new JSONObject(RequestSender.convertUdrJson("{\"udr\":{\"d\":[{\"cmt\":1,\"mt\":2,\"si\":\"s\",\"ls\":[[\"h\"]]}]}}"))
                .getJSONObject("udr").getJSONArray("d").getJSONObject(0);
        assertFalse(merged.has("ls"));
        assertFalse(merged.has("vc"));
        // A record without cmt makes convertUdrJson return null rather than a partial merge.
        assertNull(RequestSender.convertUdrJson("{\"udr\":{\"d\":[{\"mt\":2,\"si\":\"s\"}]}}"));
    }
}
