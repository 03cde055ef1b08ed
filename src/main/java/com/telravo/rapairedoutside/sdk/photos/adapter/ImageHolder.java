/*
 * View holder for one grid cell. It looks up the photo, check box and name views once, at
 * construction, so each later bind reuses them instead of searching the view tree again.
 */
package com.telravo.rapairedoutside.sdk.photos.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.telravo.rapairedoutside.sdk.R;

/**
 * 类说明：缓存view
 */
public class ImageHolder extends RecyclerView.ViewHolder {

    public ImageView photoView;
    public CheckBox checkBox;
    public TextView nameView;

    public ImageHolder(View view) {
        super(view);
        findViews();
    }

    private void findViews() {
        photoView = (ImageView) itemView.findViewById(R.id.iv_photo_local);
        checkBox = (CheckBox) itemView.findViewById(R.id.cb_photo_local);
        nameView = (TextView) itemView.findViewById(R.id.tv_photo_name);
    }
}
