/*
 * Runs requests that are marked with mock(path) and answered from that path instead of from
 * ApiServer. The first test runs them through HttpManager with callbacks and expects one success
 * and one IOException. The second test builds a ProcessorCall around a MockCall directly. It swaps
 * the manager's shared params and result processors for counting ones so it can check that a call
 * and its copy each pass through them exactly once. It restores the old processors in a finally
 * block.
 */
package com.telravo.base.net.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telravo.base.net.Await;
import com.telravo.base.net.HttpManager;
import com.telravo.base.net.callback.JsonCallback;
import com.telravo.base.net.model.HttpParams;
import com.telravo.base.net.model.Response;
import com.telravo.base.net.processor.Processor;
import com.telravo.base.net.request.PostRequest;
import com.telravo.base.net.request.base.Request;
import com.telravo.repairedoutside.http.Model;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

@RunWith(RobolectricTestRunner.class)
public class MockCallTest {

    @Test
    public void mockedRequestReadsItsAnswerFromAssetsWithoutTheNetwork() throws Exception {
        // No ApiServer is started in this test; the answers come from the path given to mock().
        Await.startApp();
        // Slot 0 takes the success of the first request and slot 1 the error of the second; both
        // requests are in flight at once, and the wait needs both slots filled.
        final Response<?>[] found = new Response[2];
        HttpManager.post("https://host.example/api/ros/repair/v0/systemTime").mock("mock/systemTime")
                .execute(new JsonCallback<Model<Long>>() {
                    @Override
                    public void onSuccess(Response<Model<Long>> response) {
                        found[0] = response;
                    }
                });
        // This path is expected to fail, and the test expects the failure to reach onError with an
        // IOException in the response.
        HttpManager.post("https://host.example/api/ros/repair/v0/systemTime").mock("mock/none")
                .execute(new JsonCallback<Model<Long>>() {
                    @Override
                    public void onSuccess(Response<Model<Long>> response) {
                    }

                    @Override
                    public void onError(Response<Model<Long>> response) {
                        found[1] = response;
                    }
                });
        Await.until(() -> found[0] != null && found[1] != null);
        // JsonCallback parses the mocked body into Model<Long>, and its resultObject is expected
        // to be 1700000000000.
        assertEquals(1700000000000L, (long) ((Model<Long>) found[0].body()).getResultObject());
        assertTrue(found[1].getException() instanceof IOException);
    }

    @Test
    public void copyOfAProcessorCallProcessesParamsAndAnswerOnce() throws Exception {
        Await.startApp();
        final List<String> processed = new ArrayList<>();
        HttpManager manager = HttpManager.getInstance();
        // The current processors are saved so that the finally block can put them back on the
        // manager that getInstance shares.
        Processor<HttpParams> params = manager.getParamsProcessor();
        Processor<ResponseBody> result = manager.getResultProcessor();
        // setParamsProcessor returns the manager, which lets the result processor be set in the
        // same chain.
        manager.setParamsProcessor(new Processor<HttpParams>() {
            @Override
            public HttpParams process(Request request, HttpParams httpParams) {
                processed.add("params");
                return httpParams;
            }
        }).setResultProcessor(new Processor<ResponseBody>() {
            @Override
            public ResponseBody process(Request request, ResponseBody body) {
                processed.add("result");
                return body;
            }
        });
        try {
            // The converter turns the body into a plain string, so the test can search it without
            // a model type.
            PostRequest<String> request = HttpManager.<String>post("https://host.example/api/ros/repair/v0/systemTime")
                    .mock("mock/systemTime").converter(response -> response.body().string());
            // Wrapping the MockCall in ProcessorCall routes both the params and the answer through
            // the manager's processors.
            ProcessorCall<String> call = new ProcessorCall<>(new MockCall<>(request));
            // The copy runs first and the original after it, so each has to make its own full
            // pass.
            Call<String> copy = call.copy();
            assertTrue(copy.execute().body().contains("1700000000000"));
            call.execute();
            // There are two passes of one params step and one result step each, so copying neither
            // skips a processor nor runs one twice.
            assertEquals("[params, result, params, result]", processed.toString());
        } finally {
            manager.setParamsProcessor(params).setResultProcessor(result);
        }
    }
}
