/*
 * Makes Glide create AppRequestManager for each request manager, so getRequestManager can cast
 * Glide.with(context) to that type.
 */
package com.telravo.rapairedoutside;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;

public final class RequestManagerFactory implements RequestManagerRetriever.RequestManagerFactory {
    public static AppRequestManager getRequestManager(Context context) {
        // The cast holds only while this factory is the one Glide uses; otherwise it throws
        // ClassCastException.
        return (AppRequestManager) Glide.with(context);
    }

    /** Glide builds every RequestManager here (registered by GeneratedAppGlideModuleImpl). */
    @NonNull
    @Override
    public RequestManager build(@NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        return new AppRequestManager(glide, lifecycle, treeNode, context);
    }
}
