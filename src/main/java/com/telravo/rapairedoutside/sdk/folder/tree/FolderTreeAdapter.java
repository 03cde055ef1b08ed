/*
 * Binds FolderTreeItem rows and keeps a single selected row in `selectedPosition`, highlighting it
 * and checking its checkbox. Non-root items are indented 50 pixels. Clicking a row selects it.
 * Pressing its checkbox either selects the row or clears the selection to -1. Each change calls
 * `notifyDataSetChanged`, so `convert` rebinds every row against the new selection.
 */
package com.telravo.rapairedoutside.sdk.folder.tree;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telravo.base.log.OcftLogger;
import com.telravo.rapairedoutside.sdk.R;
import com.telravo.rapairedoutside.sdk.base.adapter.CommonAdapter;
import com.telravo.rapairedoutside.sdk.base.adapter.ViewHolder;
import com.telravo.rapairedoutside.sdk.photos.adapter.PhotoLocalAdapter;
import com.ixreza.agent.android.harvest.crash.CrashTrail;

import java.util.List;

public class FolderTreeAdapter extends CommonAdapter<FolderTreeItem, ViewHolder> {

    /**
     * Starts at 0, so the first row is selected before any click; -1 means nothing is selected.
     */
    private int selectedPosition;
    private Context context;


    public FolderTreeAdapter(Context context) {
        this(context,null);
    }

    public FolderTreeAdapter(Context context, List list) {
        super(context, R.layout.dialog_outline, list);
        this.context = context;
    }

    @Override
    public void convert(final ViewHolder holder, final FolderTreeItem item) {
        TextView text = (TextView) holder.findView(R.id.text);
        final RelativeLayout layout_item = (RelativeLayout) holder.findView(R.id.layout_item);
        CheckBox checkView = (CheckBox) holder.findView(R.id.cb_choose);
        // The adapter position is compared at bind time, so recycled holders always show the
        // selection state of their current row.
        if(selectedPosition == holder.getAdapterPosition()){
            layout_item.setBackgroundColor(context.getResources().getColor(R.color.colorMainTrans));
            checkView.setChecked(true);
        }else{
            layout_item.setBackgroundColor(context.getResources().getColor(R.color.colorWhite));
            checkView.setChecked(false);
        }
        text.setText(PhotoLocalAdapter.formatName(item.getName()));
        OcftLogger.info(item.getName() + "|isRoot=" + item.isRoot());
        if(!item.isRoot()){
            // Padding is in raw pixels and is reset to 0 for root items, because a recycled view
            // may still carry the indent.
            layout_item.setPadding(50,0,0,0);
        }else{
            layout_item.setPadding(0,0,0,0);
        }
        layout_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashTrail.getInstance().onClickEventEnter(v, FolderTreeAdapter.class);
                selectedPosition = holder.getAdapterPosition();
                notifyDataSetChanged();
            }
        });

        checkView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // `setChecked` above fires whatever listener a recycled checkbox still holds; only
                // real presses may change the selection, or rebinding would overwrite it.
                if(!compoundButton.isPressed()){
                    return;
                }
                if(isChecked){
                    selectedPosition = holder.getAdapterPosition();
                }else{
                    selectedPosition = -1;
                }
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Returns an adapter position, or -1 after the user unchecks the selected row.
     */
    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public int getItemCount() {
        return getItems().size();
    }

    @Override
    public List<FolderTreeItem> getItems() {
        return super.getItems();
    }
}
