package com.telravo.rapairedoutside;

import android.content.Context;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.e_2;
import com.bumptech.glide.i;
import com.bumptech.glide.j;
import com.bumptech.glide.load.c;
import com.bumptech.glide.request.f;

/**
 * Short-named overrides forward to named methods that call super and narrow the return to
 * AppRequestBuilder.
 */
public class AppRequestBuilder<TranscodeType> extends i<TranscodeType> implements Cloneable {
    /**
     * Package-private: only code in this package, such as AppRequestManager.asType, can create
     * builders.
     */
    AppRequestBuilder(e_2 glide, j requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    @CheckResult
    public i a(@NonNull f options) {
        return apply(options);
    }

    @Override
    @CheckResult
    public i a(@Nullable Object model) {
        return load(model);
    }

    @Override
    @CheckResult
    public i a(@Nullable String string) {
        return load(string);
    }

    @Override
    @CheckResult
    public i b() {
        return copyRequest();
    }

    @Override
    @CheckResult
    public Object clone() throws CloneNotSupportedException {
        return copyRequest();
    }

    @CheckResult
    public AppRequestBuilder<TranscodeType> apply(@NonNull f options) {
        return (AppRequestBuilder) super.a(options);
    }

    @CheckResult
    public AppRequestBuilder<TranscodeType> copyRequest() {
        return (AppRequestBuilder<TranscodeType>) super.b();
    }

    @CheckResult
    public AppRequestBuilder<TranscodeType> load(@Nullable String string) {
        return (AppRequestBuilder<TranscodeType>) super.a(string);
    }

    @CheckResult
    public AppRequestBuilder<TranscodeType> load(@Nullable Object model) {
        return (AppRequestBuilder) super.a(model);
    }

    /**
     * Despite the name, this sets a signature. If a() is not already an AppRequestOptions, b is
     * first copied into a new one, so b always ends up as AppRequestOptions. Returns this, not a
     * copy.
     */
    @CheckResult
    public AppRequestBuilder<TranscodeType> transform(@NonNull c key) {
        if (a() instanceof AppRequestOptions) {
            b = ((AppRequestOptions) a()).signature(key);
        } else {
            b = new AppRequestOptions().apply(b).signature(key);
        }
        return this;
    }
}
