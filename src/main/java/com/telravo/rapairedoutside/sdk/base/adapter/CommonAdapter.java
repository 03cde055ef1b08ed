/*
 * Base RecyclerView adapter over a list of items of type T. Every row uses one layout, inflated
 * through ViewHolder.create, and each subclass fills its rows in convert. RecyclerView calls
 * onCreateViewHolder and onBindViewHolder, which pass straight to createItemViewHolder and
 * bindViewHolder, so a subclass can override either one. When an OnItemClickListener is set,
 * bindViewHolder also attaches click and long-click handlers that report the row position.
 */
package com.telravo.rapairedoutside.sdk.base.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.ixreza.agent.android.harvest.crash.CrashTrail;

import java.util.ArrayList;
import java.util.List;

public abstract class CommonAdapter<T, K extends ViewHolder> extends RecyclerView.Adapter {

    private List<T> items;
    private Context context;
    private int layoutResId;

    public CommonAdapter(Context context, int layoutResId, List<T> items) {
        this.context = context;
        if (layoutResId != 0) {
            this.layoutResId = layoutResId;
        }
        // A null list is replaced by an empty one, so getItemCount returns 0 instead of failing
        // before setItems is called.
        this.items = items == null ? new ArrayList<T>() : items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // This cast holds as long as createItemViewHolder returns this package's ViewHolder.
        bindViewHolder((ViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createItemViewHolder(viewGroup, viewType);
    }

    public ViewHolder createItemViewHolder(ViewGroup viewGroup, int viewType) {
        return ViewHolder.create(context, viewGroup, layoutResId);
    }

    public void bindViewHolder(final ViewHolder holder, int pos) {
        // Handlers are attached only if a listener is already set when the row is bound. Rows
        // bound before setOnItemClickListener get no handlers until they are bound again.
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CrashTrail.getInstance().onClickEventEnter(view, CommonAdapter.class);
                    // getAdapterPosition is read at click time instead of using pos, so the
                    // reported index stays correct after later insertions and removals.
                    itemClickListener.onItemClick(holder.getAdapterPosition());
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    itemClickListener.onItemLongClick(holder.getAdapterPosition());
                    // Returning true consumes the long press, so it is not also delivered as a
                    // normal click.
                    return true;
                }
            });
        }
        convert(holder, items.get(pos));
    }

    public abstract void convert(ViewHolder holder, T item);

    public interface OnItemClickListener {
        void onItemClick(int pos);

        void onItemLongClick(int pos);
    }

    private OnItemClickListener itemClickListener;

    public void setOnItemClickListener(
            final OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> items) {
        // Replaces the list without notifying RecyclerView, so the caller must call one of its
        // notify methods afterwards.
        this.items = items;
    }
}
