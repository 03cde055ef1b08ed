/*
 * Wraps another call so that a params processor rewrites the request's params just before the call
 * runs and a result processor rewrites the response body before conversion. For the body, it swaps
 * the request's converter for a wrapper that runs the result processor and then the original
 * converter, so the delegate converts through it unchanged. Processors come from the request, fall
 * back to HttpManager's globals, and are used only when the request's ProcessorMode allows them.
 */
package com.telravo.base.net.call;

import com.telravo.base.net.HttpManager;
import com.telravo.base.net.callback.ProgressCallback;
import com.telravo.base.net.convert.Converter;
import com.telravo.base.net.model.HttpParams;
import com.telravo.base.net.model.Response;
import com.telravo.base.net.processor.Processor;
import com.telravo.base.net.processor.ProcessorMode;
import com.telravo.base.net.request.base.Request;

import okhttp3.ResponseBody;

public class ProcessorCall<T> implements Call<T> {
    private Call<T> delegate;
    private Request request;

    protected Processor<HttpParams> paramsProcessor;
    protected Processor<okhttp3.ResponseBody> resultProcessor;
    protected Converter<T> converter;



    public ProcessorCall(Call<T> delegate) {
        this.delegate = delegate;
        request = this.delegate.getRequest();
        paramsProcessor = createParamsProcessor();
        resultProcessor = createResultProcessor();
        // The original converter is kept so the wrapper can call it and copy can restore it. The
        // request itself is changed, so everything holding it converts through the wrapper.
        converter = request.getConverter();
        request.converter(new Converter<T>() {

            @Override
            public T convertResponse(okhttp3.Response response) throws Throwable {
                // The result processor runs first, so the original converter sees the possibly
                // rebuilt response.
                return converter.convertResponse(applyResult(response));
            }
        });
    }

    public Call<T> copy() {
        //副本包装同一个delegate和请求原来的转换器，处理器各只执行一次
        request.converter(converter);
        return new ProcessorCall<>(delegate);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    @Override
    public Request getRequest() {
        return request;
    }

    private Processor<HttpParams> createParamsProcessor() {
        ProcessorMode processorMode = request.getProcessorMode();
        // Example: ParamsProcessor mode yields a params processor but a null result processor. A
        // null returned here makes that step skip.
        if (processorMode == ProcessorMode.AllProcessor || processorMode == ProcessorMode.ParamsProcessor) {
            //根据请求处理器模式，获取最终可用的请求参数处理器
            Processor<HttpParams> processor = request.getParamsProcessor();
            return (processor == null ? HttpManager.getInstance().getParamsProcessor() : processor);
        }
        return null;
    }

    private Processor<okhttp3.ResponseBody> createResultProcessor() {
        ProcessorMode processorMode = request.getProcessorMode();
        if (processorMode == ProcessorMode.AllProcessor || processorMode == ProcessorMode.ResultProcessor) {
            //根据请求处理器模式，获取最终可用的请求结果处理器
            Processor<okhttp3.ResponseBody> processor = request.getResultProcessor();
            return (processor == null ? HttpManager.getInstance().getResultProcessor() : processor);
        }
        return null;
    }

    @Override
    public Response<T> execute() throws Exception {
        // Params are processed again on every execute or enqueue, each time starting from the
        // request's current params.
        applyParams();
        return delegate.execute();
    }

    @Override
    public void enqueue(ProgressCallback<T> callback) {
        applyParams();
        delegate.enqueue(callback);
    }



    //应用处理器
    private void applyParams() {
        if (paramsProcessor != null) {
            HttpParams newParams = paramsProcessor.process(request, request.getParams());
            // The processed params replace the request's own, so the delegate sends the rewritten
            // set.
            request.replace(newParams);
        }
    }

    private okhttp3.Response applyResult(okhttp3.Response response) {
        if (resultProcessor != null) {
            try {
                ResponseBody body = response.body();
                if (body != null) {
                    ResponseBody newBody = resultProcessor.process(request, body);
                    // If the processor returns the same body instance, the original response is
                    // kept; a new body goes into a rebuilt copy. A null body skips processing.
                    return body == newBody ? response : response.newBuilder().body(newBody).build();
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
        }
        return response;
    }
}
