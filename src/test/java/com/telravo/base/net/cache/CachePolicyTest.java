/*
 * Checks, one cache mode per test, whether a GET for a stored value is answered from the network,
 * from the cache or both, by recording each callback as a tagged string. set writes a value
 * through a POST to the same URL, and read fetches it back with a chosen cache mode and lifetime.
 * Each of them blocks on Await.until until its callback flips a flag. Every test changes the value
 * between reads, so a cached answer shows up as the old value, and each test uses its own key.
 */
package com.telravo.base.net.cache;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonParser;
import com.telravo.base.net.Await;
import com.telravo.base.net.HttpManager;
import com.telravo.base.net.callback.StringCallback;
import com.telravo.base.net.model.Response;
import standin.api.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Each cache mode's order of cache and network, against a value the stand-in keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class CachePolicyTest {

    /**
     * Reads and writes both go to this URL, and the key parameter picks which stored value they
     * touch.
     */
    static final String VALUE = "https://host.example/debug/value";

    @Before
    public void setUp() throws Exception {
        // The server is started before every test because the fallback test stops it partway
        // through.
        ApiServer.start();
        ApiServer.reset();
        Await.startApp();
    }

    /** What reached the callback: "net:" or "cache:" with the value, or "error". */
    private List<String> read(String key, CacheMode mode) throws Exception {
        // 60000 keeps an entry alive for the whole of a test, so only the expiry test, which
        // passes 1000, can see one run out.
        return read(key, mode, 60000);
    }

    /**
     * Blocks the test thread until the request finishes and returns the callbacks in arrival
     * order, so a mode that answers twice yields two entries.
     */
    private List<String> read(String key, CacheMode mode, long cacheTime) throws Exception {
        final List<String> results = new ArrayList<>();
        final boolean[] done = {false};
        HttpManager.get(VALUE).params("key", key).cacheMode(mode).cacheTime(cacheTime).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // The body must be JSON with the value at resultObject.value; a body of any other
                // shape makes this line throw inside the callback.
                String value = JsonParser.parseString(response.body()).getAsJsonObject()
                        .getAsJsonObject("resultObject").get("value").getAsString();
                // isFromCache tags each delivery, which lets the assertions tell a stale cached
                // value from a fresh one.
                results.add((response.isFromCache() ? "cache:" : "net:") + value);
            }

            @Override
            public void onError(Response<String> response) {
                results.add("error");
            }

            @Override
            public void onFinish() {
                // The wait ends on onFinish rather than on the first success, so both the cached
                // answer and the network answer are captured before read returns.
                done[0] = true;
            }
        });
        Await.until(() -> done[0]);
        return results;
    }

    private void set(String key, String value) throws Exception {
        final boolean[] done = {false};
        HttpManager.post(VALUE).params("key", key).params("value", value).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // Only a success flips the flag, so this wait covers a completed write, not a
                // failed one.
                done[0] = true;
            }
        });
        Await.until(() -> done[0]);
    }

    @Test
    public void noCacheNeverStores() throws Exception {
        set("a", "1");
        assertEquals(Arrays.asList("net:1"), read("a", CacheMode.NO_CACHE));
        set("a", "2");
        // NO_CACHE left no entry behind, so this read still has to go to the network and sees 2.
        assertEquals(Arrays.asList("net:2"), read("a", CacheMode.IF_NONE_CACHE_REQUEST));
    }

    @Test
    public void ifNoneCacheRequestUsesTheCacheUntilItExpires() throws Exception {
        set("b", "1");
        assertEquals(Arrays.asList("net:1"), read("b", CacheMode.IF_NONE_CACHE_REQUEST, 1000));
        set("b", "2");
        // Within the 1000 ms lifetime the cached 1 is served even though the server now holds 2.
        assertEquals(Arrays.asList("cache:1"), read("b", CacheMode.IF_NONE_CACHE_REQUEST, 1000));
        // 1100 ms outlasts the 1000 ms lifetime, so the next read finds the entry expired and
        // fetches 2.
        Thread.sleep(1100);
        assertEquals(Arrays.asList("net:2"), read("b", CacheMode.IF_NONE_CACHE_REQUEST, 1000));
    }

    @Test
    public void firstCacheThenRequestGivesTheCacheFirst() throws Exception {
        set("c", "1");
        assertEquals(Arrays.asList("net:1"), read("c", CacheMode.FIRST_CACHE_THEN_REQUEST));
        set("c", "2");
        // The cached 1 is delivered first and the network's 2 after it, both through onSuccess.
        assertEquals(Arrays.asList("cache:1", "net:2"), read("c", CacheMode.FIRST_CACHE_THEN_REQUEST));
    }

    @Test
    public void requestFailedReadCacheFallsBackOnlyWhenTheNetworkFails() throws Exception {
        set("d", "1");
        assertEquals(Arrays.asList("net:1"), read("d", CacheMode.REQUEST_FAILED_READ_CACHE));
        set("d", "2");
        // A successful network read refreshes the cache, which is why the offline read below gives
        // 2 and not 1.
        assertEquals(Arrays.asList("net:2"), read("d", CacheMode.REQUEST_FAILED_READ_CACHE));
        ApiServer.stop();
        // With the server stopped the request fails, and the newest cached value is delivered in
        // place of an error.
        assertEquals(Arrays.asList("cache:2"), read("d", CacheMode.REQUEST_FAILED_READ_CACHE));
        // Key e was never read, so there is no entry to fall back on and only the error reaches
        // the callback.
        assertEquals(Arrays.asList("error"), read("e", CacheMode.REQUEST_FAILED_READ_CACHE));
    }

    @Test
    public void defaultUsesTheCacheWhenTheServerAnswersNotModified() throws Exception {
        set("f", "1");
        assertEquals(Arrays.asList("net:1"), read("f", CacheMode.DEFAULT));
        // The value has not changed since the first read, and this answer is reported as coming
        // from the cache.
        assertEquals(Arrays.asList("cache:1"), read("f", CacheMode.DEFAULT));
        set("f", "2");
        // Once the value changes, the network answer is delivered again.
        assertEquals(Arrays.asList("net:2"), read("f", CacheMode.DEFAULT));
    }
}
