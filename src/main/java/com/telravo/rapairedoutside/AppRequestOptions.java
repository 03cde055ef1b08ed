/*
 * Options type that AppRequestManager and AppRequestBuilder convert request options into. Each
 * override delegates to RequestOptions and casts the returned object; the cast holds because the
 * base methods return this object or a clone of it, and a clone keeps the runtime class
 * AppRequestOptions. A few methods take new names: setOption wraps set, resourceClass wraps
 * decode, quality wraps encodeQuality and copyOptions wraps clone.
 */
package com.telravo.rapairedoutside;

import android.graphics.Bitmap;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.FloatRange;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Each named final method calls super and narrows the result, so chained calls keep the
 * AppRequestOptions type.
 */
public final class AppRequestOptions extends RequestOptions implements Cloneable {

    @Override
    @CheckResult
    public AppRequestOptions clone() {
        // Returns copyOptions, so chained calls keep the AppRequestOptions type.
        return copyOptions();
    }

    @Override
    @CheckResult
    public final AppRequestOptions sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float multiplier) {
        // The annotation limits the multiplier to 0.0 through 1.0; for example 0.5 asks for half
        // the target size.
        return (AppRequestOptions) super.sizeMultiplier(multiplier);
    }

    @Override
    @CheckResult
    public final AppRequestOptions skipMemoryCache(boolean skip) {
        return (AppRequestOptions) super.skipMemoryCache(skip);
    }

    @Override
    @CheckResult
    public final AppRequestOptions diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        return (AppRequestOptions) super.diskCacheStrategy(strategy);
    }

    @Override
    @CheckResult
    public final AppRequestOptions priority(@NonNull Priority priority) {
        return (AppRequestOptions) super.priority(priority);
    }

    @Override
    @CheckResult
    public final AppRequestOptions placeholder(@DrawableRes int resourceId) {
        // Takes a drawable resource id shown while the load is running; error below takes one for
        // a failed load.
        return (AppRequestOptions) super.placeholder(resourceId);
    }

    @Override
    @CheckResult
    public final AppRequestOptions error(@DrawableRes int resourceId) {
        return (AppRequestOptions) super.error(resourceId);
    }

    @Override
    @CheckResult
    public final AppRequestOptions onlyRetrieveFromCache(boolean onlyFromCache) {
        return (AppRequestOptions) super.onlyRetrieveFromCache(onlyFromCache);
    }

    @Override
    @CheckResult
    public final AppRequestOptions override(int width, int height) {
        // Width and height are in pixels and replace the size taken from the target.
        return (AppRequestOptions) super.override(width, height);
    }

    @Override
    @CheckResult
    public final AppRequestOptions signature(@NonNull Key key) {
        // AppRequestBuilder.signature calls this to keep its options in this type.
        return (AppRequestOptions) super.signature(key);
    }

    @CheckResult
    public final AppRequestOptions copyOptions() {
        // Object cloning keeps the runtime class, so the result of super.clone is an
        // AppRequestOptions and the cast holds.
        return (AppRequestOptions) super.clone();
    }

    @CheckResult
    public final <T> AppRequestOptions setOption(@NonNull Option<T> option, @NonNull T value) {
        // The type parameter ties the value to the option, so a value of the wrong type does not
        // compile.
        return (AppRequestOptions) super.set(option, value);
    }

    @CheckResult
    public final AppRequestOptions resourceClass(@NonNull Class<?> resourceType) {
        // Renamed wrapper for decode, which sets the resource class the load is decoded into.
        return (AppRequestOptions) super.decode(resourceType);
    }

    @CheckResult
    public final AppRequestOptions quality(@IntRange(from = 0L, to = 100L) int quality) {
        // Renamed wrapper for encodeQuality; the annotation limits it to 0 through 100.
        return (AppRequestOptions) super.encodeQuality(quality);
    }

    @Override
    @CheckResult
    public final AppRequestOptions downsample(@NonNull DownsampleStrategy strategy) {
        return (AppRequestOptions) super.downsample(strategy);
    }

    @Override
    @CheckResult
    public final AppRequestOptions centerCrop() {
        // centerCrop, fitCenter and centerInside each set a bitmap transformation; transform below
        // takes a custom one.
        return (AppRequestOptions) super.centerCrop();
    }

    @Override
    @CheckResult
    public final AppRequestOptions fitCenter() {
        return (AppRequestOptions) super.fitCenter();
    }

    @Override
    @CheckResult
    public final AppRequestOptions centerInside() {
        return (AppRequestOptions) super.centerInside();
    }

    @Override
    @CheckResult
    public final AppRequestOptions transform(@NonNull Transformation<Bitmap> transformation) {
        return (AppRequestOptions) super.transform(transformation);
    }

    @Override
    @CheckResult
    public final AppRequestOptions apply(@NonNull RequestOptions options) {
        // Merges the given options into this one, and is how AppRequestManager and
        // AppRequestBuilder convert plain options into this type.
        return (AppRequestOptions) super.apply(options);
    }

    @Override
    public final AppRequestOptions circleCrop() {
        return (AppRequestOptions) super.circleCrop();
    }

    @Override
    public final AppRequestOptions dontTransform() {
        return (AppRequestOptions) super.dontTransform();
    }
}
