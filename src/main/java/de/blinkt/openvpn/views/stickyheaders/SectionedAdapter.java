/*
 * Flattens sections into one RecyclerView list. Each section takes a header position followed by
 * its item positions, and a collapsed section takes only the header. Subclasses supply the counts
 * and create and bind the holders. This class maps adapter positions to a section and a position
 * in that section through the cached starts prefix array. getItemCount and every lookup read that
 * array, not the subclass counts, so after any data change notifySectionsChanged must run to
 * rebuild it.
 */
package de.blinkt.openvpn.views.stickyheaders;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * A list of sections, each a header followed by its items; a collapsed section shows only its header.
 */
public abstract class SectionedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * There are only two view types, and the header and item types handed to subclasses are always
     * 0.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    /**
     * Collapsed state is kept by section index, so when sections are reordered it stays with the
     * index, not with the section's content.
     */
    private final Set<Integer> collapsedSections = new HashSet<>();
    // starts[s] is the adapter position of section s's header; the last entry is the item count
    private int[] starts = {0};

    public abstract int getSectionCount();

    public abstract int getItemCountForSection(int section);

    public abstract HeaderHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType);

    public abstract ItemHolder onCreateItemViewHolder(ViewGroup parent, int itemType);

    public abstract void bindHeaderViewHolder(HeaderHolder holder, int section, int headerType);

    public abstract void bindItemViewHolder(ItemHolder holder, int section, int positionInSection, int itemType);

    public boolean isStickyHeader(int position) {
        return false;
    }

    public void notifySectionsChanged() {
        // starts is rebuilt before notifying, because the RecyclerView calls getItemCount again
        // after the change notice.
        computeStarts();
        notifyDataSetChanged();
    }

    public boolean isSectionCollapsed(int section) {
        return collapsedSections.contains(section);
    }

    public void setSectionCollapsed(int section, boolean collapsed) {
        // Sections out of range and changes that alter nothing are ignored, so the notify below
        // never reports rows that did not change.
        if (section < 0 || section >= starts.length - 1 || collapsed == isSectionCollapsed(section)) {
            return;
        }
        if (collapsed) {
            collapsedSections.add(section);
        } else {
            collapsedSections.remove(section);
        }
        // starts must be rebuilt before notifying; collapsing a section leaves its own header
        // position unchanged and shifts only the later starts.
        computeStarts();
        int header = starts[section];
        // The subclass count equals the rows added or removed; e.g. a header at 5 with 3 items
        // removes positions 6 to 8 on collapse.
        int count = getItemCountForSection(section);
        if (collapsed) {
            notifyItemRangeRemoved(header + 1, count);
        } else {
            notifyItemRangeInserted(header + 1, count);
        }
    }

    /**
     * The section holding the header or item at this position; -1 outside the list.
     */
    public int getSectionForAdapterPosition(int position) {
        if (position < 0 || position >= getItemCount()) {
            return -1;
        }
        int section = 0;
        // Linear scan over starts: with starts {0,4,5,9}, position 4 stops at section 1, where it
        // is the header, and position 6 stops at section 2.
        while (starts[section + 1] <= position) {
            section++;
        }
        return section;
    }

    private void computeStarts() {
        int count = getSectionCount();
        // Drops collapsed indices at or past the new section count, so a section that later takes
        // one of those indices does not start out collapsed.
        for (Iterator<Integer> it = collapsedSections.iterator(); it.hasNext(); ) {
            if (it.next() >= count) {
                it.remove();
            }
        }
        starts = new int[count + 1];
        for (int s = 0; s < count; s++) {
            // Each section takes one header row, plus its items unless collapsed; e.g. item counts
            // 3, 0 and 3 with none collapsed give starts {0,4,5,9} and 9 rows.
            starts[s + 1] = starts[s] + 1 + (isSectionCollapsed(s) ? 0 : getItemCountForSection(s));
        }
    }

    @Override
    public int getItemCount() {
        return starts[starts.length - 1];
    }

    @Override
    public int getItemViewType(int position) {
        // A position is a header exactly when it equals its section's start.
        return starts[getSectionForAdapterPosition(position)] == position ? TYPE_HEADER : TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return viewType == TYPE_HEADER ? onCreateHeaderViewHolder(parent, 0) : onCreateItemViewHolder(parent, 0);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int section = getSectionForAdapterPosition(position);
        // Dispatches on the holder's class, so onCreateHeaderViewHolder must return a HeaderHolder
        // and items must use an ItemHolder, or the cast below fails.
        if (holder instanceof HeaderHolder) {
            bindHeaderViewHolder((HeaderHolder) holder, section, 0);
        } else {
            ItemHolder item = (ItemHolder) holder;
            // The section and position are stored on the holder so code that has only the holder
            // can read them through its getters.
            item.section = section;
            // The -1 skips the header; e.g. position 6 in a section whose header is at 5 is item
            // 0.
            item.positionInSection = position - starts[section] - 1;
            bindItemViewHolder(item, section, item.positionInSection, 0);
        }
    }

    public static class HeaderHolder extends RecyclerView.ViewHolder {
        public HeaderHolder(View itemView) {
            super(itemView);
        }
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {
        private int section;
        private int positionInSection;

        public ItemHolder(View itemView) {
            super(itemView);
        }

        public int getSection() {
            return section;
        }

        public int getPositionInSection() {
            return positionInSection;
        }
    }
}
