package com.telravo.rapairedoutside;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.e_2;
import com.bumptech.glide.i;
import com.bumptech.glide.j;
import com.bumptech.glide.manager.h;
import com.bumptech.glide.manager.l;
import com.bumptech.glide.request.f;

public class AppRequestManager extends j {

    public AppRequestManager(e_2 glide, h lifecycle, l treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    @CheckResult
    public i a(Class resourceClass) {
        return asType(resourceClass);
    }

    @Override
    @CheckResult
    public i a(@Nullable Object model) {
        return load(model);
    }

    @Override
    @CheckResult
    public i f() {
        return asBitmap();
    }

    @Override
    @CheckResult
    public i g() {
        return asDrawable();
    }

    @CheckResult
    public AppRequestBuilder<Bitmap> asBitmap() {
        // These casts throw ClassCastException if the superclass returns a builder other than
        // AppRequestBuilder.
        return (AppRequestBuilder<Bitmap>) super.f();
    }

    @CheckResult
    public AppRequestBuilder<Drawable> asDrawable() {
        return (AppRequestBuilder<Drawable>) super.g();
    }

    @CheckResult
    public AppRequestBuilder<Drawable> load(@Nullable Object model) {
        return (AppRequestBuilder<Drawable>) super.a(model);
    }

    @CheckResult
    public <ResourceType> AppRequestBuilder<ResourceType> asType(Class<ResourceType> resourceClass) {
        // Builds directly from the fields a and b rather than calling super.a(Class).
        return new AppRequestBuilder<>(a, this, resourceClass, b);
    }

    @Override
    protected void a(@NonNull f options) {
        // Options of other types are copied into a new AppRequestOptions, so super.a always
        // receives that type.
        if (options instanceof AppRequestOptions) {
            super.a(options);
        }else {
            super.a(new AppRequestOptions().apply(options));
        }
    }
}
