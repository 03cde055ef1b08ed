package com.telravo.rapairedoutside;

import android.content.Context;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.request.RequestOptions;

/**
 * The overrides call super and narrow the return to AppRequestBuilder.
 */
public class AppRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    /**
     * Package-private: only code in this package, such as AppRequestManager.as, can create
     * builders.
     */
    AppRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    @CheckResult
    public AppRequestBuilder<TranscodeType> clone() {
        return copyRequest();
    }

    @Override
    @CheckResult
    public AppRequestBuilder<TranscodeType> apply(@NonNull RequestOptions options) {
        return (AppRequestBuilder) super.apply(options);
    }

    @CheckResult
    public AppRequestBuilder<TranscodeType> copyRequest() {
        return (AppRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    @CheckResult
    public AppRequestBuilder<TranscodeType> load(@Nullable String string) {
        return (AppRequestBuilder<TranscodeType>) super.load(string);
    }

    @Override
    @CheckResult
    public AppRequestBuilder<TranscodeType> load(@Nullable Object model) {
        return (AppRequestBuilder) super.load(model);
    }

    /**
     * If getMutableOptions() is not already an AppRequestOptions, requestOptions is first copied
     * into a new one, so requestOptions always ends up as AppRequestOptions. Returns this, not a
     * copy.
     */
    @CheckResult
    public AppRequestBuilder<TranscodeType> signature(@NonNull Key key) {
        if (getMutableOptions() instanceof AppRequestOptions) {
            requestOptions = ((AppRequestOptions) getMutableOptions()).signature(key);
        } else {
            requestOptions = new AppRequestOptions().apply(requestOptions).signature(key);
        }
        return this;
    }
}
