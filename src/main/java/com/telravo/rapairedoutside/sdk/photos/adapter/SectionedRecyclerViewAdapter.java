/*
 * Base adapter that flattens sections into one list of positions: each section contributes a
 * header row, its item rows and an optional footer. refresh asks the subclass for section and item
 * counts and fills four parallel arrays indexed by adapter position. onBindViewHolder,
 * getItemViewType and the header and footer checks read these arrays to turn a position back into
 * a section and an item index. The index is rebuilt when the adapter is attached, on
 * notifyDataSetChanged through its own observer, and lazily while the arrays are still null.
 */
package com.telravo.rapairedoutside.sdk.photos.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public abstract class SectionedRecyclerViewAdapter<H extends RecyclerView.ViewHolder, VH extends RecyclerView.ViewHolder, F extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Parallel arrays with one slot per adapter position, holding the section index, the item
     * index and the header and footer flags.
     */
    private int[] sectionIndices = null;

    private int[] itemIndices = null;

    private boolean[] headerFlags = null;

    private boolean[] footerFlags = null;

    private int itemCount = 0;

    public SectionedRecyclerViewAdapter() {
        // Registering here makes every notifyDataSetChanged rebuild the index. Only onChanged is
        // handled, so range notifications such as notifyItemInserted do not rebuild it.
        registerAdapterDataObserver(new SectionedRecyclerViewAdapter.SectionDataObserver());
    }

    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.refresh();
    }

    public int getItemCount() {
        return this.itemCount;
    }

    /**
     * Order matters: the count sizes the arrays that buildIndex then fills.
     */
    private void refresh() {
        this.itemCount = this.computeItemCount();
        this.allocateArrays(this.itemCount);
        this.buildIndex();
    }

    /**
     * Each section adds its items plus one header, and one footer when hasFooter says so. For
     * example, sections of 3 and 5 items with no footers give 4 + 6 = 10.
     */
    private int computeItemCount() {
        int sections = this.getSectionCount();
        int sectionItemCount = 0;

        for (int section = 0; section < sections; ++section) {
            sectionItemCount += this.getSectionItemCount(section);
            ++sectionItemCount;
            if (this.hasFooter(section)) {
                ++sectionItemCount;
            }
        }

        return sectionItemCount;
    }

    /**
     * With that example, position 0 is section 0's header and positions 1 to 3 are its items 0 to
     * 2. Position 4 is section 1's header and positions 5 to 9 are its items 0 to 4. Header and
     * footer entries store item index 0.
     */
    private void buildIndex() {
        int sections = this.getSectionCount();
        int position = 0;

        for (int section = 0; section < sections; ++section) {
            this.setEntry(position, true, false, section, 0);
            ++position;

            // The count is read again on each pass. It must match the count computeItemCount used,
            // or the writes run past the arrays.
            for (int item = 0; item < this.getSectionItemCount(section); ++position) {
                this.setEntry(position, false, false, section, item);
                ++item;
            }

            if (this.hasFooter(section)) {
                this.setEntry(position, false, true, section, 0);
                ++position;
            }
        }

    }

    private void allocateArrays(int size) {
        this.sectionIndices = new int[size];
        this.itemIndices = new int[size];
        this.headerFlags = new boolean[size];
        this.footerFlags = new boolean[size];
    }

    private void setEntry(int index, boolean headerTitle, boolean footerTitle, int sectionIndex, int itemIndex) {
        this.headerFlags[index] = headerTitle;
        this.footerFlags[index] = footerTitle;
        this.sectionIndices[index] = sectionIndex;
        this.itemIndices[index] = itemIndex;
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Dispatches on the view type, which getItemViewType derived from the header and footer
        // flags.
        return this.isHeaderType(viewType) ? this.createHeaderViewHolder(parent, viewType) : (this.isFooterType(viewType) ? this.createFooterViewHolder(parent, viewType) : this.createItemViewHolder(parent, viewType));
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int section = this.sectionIndices[position];
        int itemIndex = this.itemIndices[position];
        if (this.isHeader(position)) {
            this.bindHeaderViewHolder((H) holder, section);
        } else if (this.isFooter(position)) {
            this.bindFooterViewHolder((F) holder, section);
        } else {
            this.bindItemViewHolder((VH) holder, section, itemIndex);
        }

    }

    public int getItemViewType(int position) {
        // The lazy refresh covers calls that arrive before attachment or before any data
        // notification.
        if (this.sectionIndices == null) {
            this.refresh();
        }

        int section = this.sectionIndices[position];
        int itemIndex = this.itemIndices[position];
        return this.isHeader(position) ? this.getHeaderType(section) : (this.isFooter(position) ? this.getFooterType(section) : this.getItemType(section, itemIndex));
    }

    /**
     * Fixed type codes are -1 for a header, -2 for a footer and -3 for an item. Any override must
     * stay consistent with isHeaderType and isFooterType.
     */
    protected int getHeaderType(int section) {
        return -1;
    }

    protected int getFooterType(int section) {
        return -2;
    }

    protected int getItemType(int section, int item) {
        return -3;
    }

    protected boolean isHeaderType(int type) {
        return type == -1;
    }

    protected boolean isFooterType(int type) {
        return type == -2;
    }

    public boolean isHeader(int position) {
        if (this.headerFlags == null) {
            this.refresh();
        }

        return this.headerFlags[position];
    }

    public boolean isFooter(int position) {
        if (this.footerFlags == null) {
            this.refresh();
        }

        return this.footerFlags[position];
    }

    /**
     * There is no lazy refresh here, so the index must already be built.
     */
    public int getItemIndex(int position) {
        return this.itemIndices[position];
    }

    public int getSectionIndex(int position) {
        return this.sectionIndices[position];
    }

    protected abstract int getSectionCount();

    protected abstract int getSectionItemCount(int section);

    protected abstract H createHeaderViewHolder(ViewGroup parent, int viewType);

    protected abstract F createFooterViewHolder(ViewGroup parent, int viewType);

    protected abstract VH createItemViewHolder(ViewGroup parent, int viewType);

    protected abstract void bindHeaderViewHolder(H holder, int section);

    protected abstract void bindFooterViewHolder(F holder, int section);

    protected abstract boolean hasFooter(int section);

    protected abstract void bindItemViewHolder(VH holder, int section, int item);

    class SectionDataObserver extends RecyclerView.AdapterDataObserver {
        SectionDataObserver() {

        }

        /**
         * Rebuilds the whole index on a full data change.
         */
        public void onChanged() {
            SectionedRecyclerViewAdapter.this.refresh();
        }
    }
}
