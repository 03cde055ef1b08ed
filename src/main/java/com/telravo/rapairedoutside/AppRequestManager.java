/*
 * Glide request manager whose builder methods return AppRequestBuilder and whose stored options
 * are always AppRequestOptions. as(Class) creates the builder directly; asBitmap, asDrawable and
 * the load overloads cast the base result, which holds because those base methods create their
 * builders through as(Class).
 */
package com.telravo.rapairedoutside;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

public class AppRequestManager extends RequestManager {

    public AppRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        // Passes every argument through unchanged; RequestManagerFactory.build calls this for each
        // manager Glide creates.
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    @CheckResult
    public AppRequestBuilder<Bitmap> asBitmap() {
        return (AppRequestBuilder<Bitmap>) super.asBitmap();
    }

    @Override
    @CheckResult
    public AppRequestBuilder<Drawable> asDrawable() {
        return (AppRequestBuilder<Drawable>) super.asDrawable();
    }

    @Override
    @CheckResult
    public AppRequestBuilder<Drawable> load(@Nullable Object model) {
        // Equivalent to asDrawable() followed by load(model), so the cast holds for the same
        // reason.
        return (AppRequestBuilder<Drawable>) super.load(model);
    }

    @Override
    @CheckResult
    public AppRequestBuilder<Drawable> load(@Nullable File file) {
        return (AppRequestBuilder<Drawable>) super.load(file);
    }

    @Override
    @CheckResult
    public <ResourceType> AppRequestBuilder<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
        // Builds directly from the fields glide and context rather than calling super.as(Class).
        return new AppRequestBuilder<>(glide, this, resourceClass, context);
    }

    @Override
    protected void setRequestOptions(@NonNull RequestOptions options) {
        // Options of other types are copied into a new AppRequestOptions, so super.setRequestOptions always
        // receives that type.
        if (options instanceof AppRequestOptions) {
            super.setRequestOptions(options);
        }else {
            // apply copies the given options into the new instance; the caller's object is not
            // stored.
            super.setRequestOptions(new AppRequestOptions().apply(options));
        }
    }
}
