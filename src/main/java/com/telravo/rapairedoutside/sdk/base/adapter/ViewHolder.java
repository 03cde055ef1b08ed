/*
 * Row holder that inflates a layout and caches child-view lookups by id in a SparseArray. A
 * recycled row that is bound again does not repeat findViewById.
 */
package com.telravo.rapairedoutside.sdk.base.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ViewHolder extends RecyclerView.ViewHolder {

    private SparseArray<View> views;
    private View rootView;

    public ViewHolder(View itemView) {
        super(itemView);
        this.rootView = itemView;
        views = new SparseArray<View>();
    }

    public static ViewHolder create(Context context, ViewGroup parent, int layoutResId) {
        // attachToRoot is false because RecyclerView adds the view itself; the parent only
        // supplies layout params.
        View view = LayoutInflater.from(context).inflate(layoutResId, parent, false);
        return new ViewHolder(view);
    }

    public <T extends View> T findView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = rootView.findViewById(id);
            views.put(id, view);
        }
        // The cast is unchecked, so a wrong T shows up as a ClassCastException at the caller. An
        // id with no matching view caches null and is searched again on the next call.
        return (T) view;
    }
}
