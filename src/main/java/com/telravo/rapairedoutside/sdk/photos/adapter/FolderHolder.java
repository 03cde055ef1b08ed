/*
 * View holder for a section header row; it finds no child views and binds nothing.
 */
package com.telravo.rapairedoutside.sdk.photos.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 类说明：每个相职项的表示
 */
public class FolderHolder extends RecyclerView.ViewHolder {
    
    public FolderHolder(View view) {
        super(view);
        initViews();
    }

    private void initViews() {
    }

}
