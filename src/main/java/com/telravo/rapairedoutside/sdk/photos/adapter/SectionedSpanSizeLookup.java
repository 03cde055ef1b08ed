/*
 * Makes headers and footers of a sectioned adapter span the full grid row, while each item takes a
 * single column, by asking the adapter whether a position is a header or a footer.
 */
package com.telravo.rapairedoutside.sdk.photos.adapter;

import android.support.v7.widget.GridLayoutManager;

public class SectionedSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    protected SectionedRecyclerViewAdapter<?, ?, ?> adapter = null;

    protected GridLayoutManager layoutManager = null;

    public SectionedSpanSizeLookup(SectionedRecyclerViewAdapter<?, ?, ?> adapter, GridLayoutManager layoutManager) {
        this.adapter = adapter;
        this.layoutManager = layoutManager;
    }

    public int getSpanSize(int position) {
        return !this.adapter.isHeader(position) && !this.adapter.isFooter(position) ? 1 : this.layoutManager.getSpanCount();
    }
}
