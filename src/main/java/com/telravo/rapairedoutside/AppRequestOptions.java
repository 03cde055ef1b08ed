package com.telravo.rapairedoutside;

import android.graphics.Bitmap;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.FloatRange;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.c;
import com.bumptech.glide.load.d;
import com.bumptech.glide.load.engine.g;
import com.bumptech.glide.load.h;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.f;

/**
 * Each short-named override forwards to a named final method. That method calls super and narrows
 * the result, so chained calls keep the AppRequestOptions type.
 */
public final class AppRequestOptions extends f implements Cloneable {

    @Override
    @CheckResult
    public f a() {
        // copyOptions calls super.a(), not this.a(), so the two do not loop back into each other.
        return copyOptions();
    }

    @Override
    @CheckResult
    public f a(@FloatRange(from = 0.0, to = 1.0) float multiplier) {
        // Overloads are picked by argument type: a(1f) sets the size multiplier, while a(1) sets a
        // placeholder resource.
        return sizeMultiplier(multiplier);
    }

    @Override
    @CheckResult
    public f a(@DrawableRes int resourceId) {
        return placeholder(resourceId);
    }

    @Override
    @CheckResult
    public f a(int width, int height) {
        return override(width, height);
    }

    @Override
    @CheckResult
    public f a(@NonNull Priority priority) {
        return priority(priority);
    }

    @Override
    @CheckResult
    public f a(@NonNull d option, @NonNull Object value) {
        // The raw signature forwards to the generic setOption. The option and value types are not
        // checked against each other here.
        return setOption(option, value);
    }

    @Override
    @CheckResult
    public f a(@NonNull h transformation) {
        return transform(transformation);
    }

    @Override
    @CheckResult
    public f a(@NonNull DownsampleStrategy strategy) {
        return downsample(strategy);
    }

    @Override
    @CheckResult
    public f a(@NonNull f options) {
        return apply(options);
    }

    @Override
    @CheckResult
    public f a(boolean skip) {
        return skipMemoryCache(skip);
    }

    @Override
    @CheckResult
    public f b(@DrawableRes int resourceId) {
        // b(int) is error(), not placeholder(); only a(int) is placeholder().
        return error(resourceId);
    }

    @Override
    @CheckResult
    public f b(@NonNull c key) {
        return signature(key);
    }

    @Override
    @CheckResult
    public f b(@NonNull g strategy) {
        return diskCacheStrategy(strategy);
    }

    @Override
    @CheckResult
    public f b(@NonNull Class resourceType) {
        return resourceClass(resourceType);
    }

    @Override
    @CheckResult
    public f b(boolean onlyFromCache) {
        return onlyRetrieveFromCache(onlyFromCache);
    }

    @Override
    @CheckResult
    public f c(@IntRange(from = 0L, to = 100L) int quality) {
        return quality(quality);
    }

    @Override
    @CheckResult
    public Object clone() throws CloneNotSupportedException {
        // Returns copyOptions, not Object.clone, so nothing here throws
        // CloneNotSupportedException.
        return copyOptions();
    }

    @Override
    @CheckResult
    public f d() {
        return centerCrop();
    }

    @Override
    @CheckResult
    public f e() {
        return fitCenter();
    }

    @Override
    @CheckResult
    public f f() {
        return centerInside();
    }

    @Override
    public f g() {
        return circleCrop();
    }

    @Override
    public f h() {
        return dontTransform();
    }

    @CheckResult
    public final AppRequestOptions sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float multiplier) {
        // Each cast throws ClassCastException if super returns a type other than
        // AppRequestOptions.
        return (AppRequestOptions) super.a(multiplier);
    }

    @CheckResult
    public final AppRequestOptions skipMemoryCache(boolean skip) {
        return (AppRequestOptions) super.a(skip);
    }

    @CheckResult
    public final AppRequestOptions diskCacheStrategy(@NonNull g strategy) {
        return (AppRequestOptions) super.b(strategy);
    }

    @CheckResult
    public final AppRequestOptions priority(@NonNull Priority priority) {
        return (AppRequestOptions) super.a(priority);
    }

    @CheckResult
    public final AppRequestOptions placeholder(@DrawableRes int resourceId) {
        return (AppRequestOptions) super.a(resourceId);
    }

    @CheckResult
    public final AppRequestOptions error(@DrawableRes int resourceId) {
        return (AppRequestOptions) super.b(resourceId);
    }

    @CheckResult
    public final AppRequestOptions onlyRetrieveFromCache(boolean onlyFromCache) {
        return (AppRequestOptions) super.b(onlyFromCache);
    }

    @CheckResult
    public final AppRequestOptions override(int width, int height) {
        return (AppRequestOptions) super.a(width, height);
    }

    @CheckResult
    public final AppRequestOptions signature(@NonNull c key) {
        return (AppRequestOptions) super.b(key);
    }

    @CheckResult
    public final AppRequestOptions copyOptions() {
        return (AppRequestOptions) super.a();
    }

    @CheckResult
    public final <T> AppRequestOptions setOption(@NonNull d<T> option, @NonNull T value) {
        return (AppRequestOptions) super.a(option, value);
    }

    @CheckResult
    public final AppRequestOptions resourceClass(@NonNull Class<?> resourceType) {
        return (AppRequestOptions) super.b(resourceType);
    }

    @CheckResult
    public final AppRequestOptions quality(@IntRange(from = 0L, to = 100L) int quality) {
        return (AppRequestOptions) super.c(quality);
    }

    @CheckResult
    public final AppRequestOptions downsample(@NonNull DownsampleStrategy strategy) {
        return (AppRequestOptions) super.a(strategy);
    }

    @CheckResult
    public final AppRequestOptions centerCrop() {
        return (AppRequestOptions) super.d();
    }

    @CheckResult
    public final AppRequestOptions fitCenter() {
        return (AppRequestOptions) super.e();
    }

    @CheckResult
    public final AppRequestOptions centerInside() {
        return (AppRequestOptions) super.f();
    }

    @CheckResult
    public final AppRequestOptions transform(@NonNull h<Bitmap> transformation) {
        return (AppRequestOptions) super.a(transformation);
    }

    @CheckResult
    public final AppRequestOptions apply(@NonNull f options) {
        return (AppRequestOptions) super.a(options);
    }

    public final AppRequestOptions circleCrop() {
        return (AppRequestOptions) super.g();
    }

    public final AppRequestOptions dontTransform() {
        return (AppRequestOptions) super.h();
    }
}
