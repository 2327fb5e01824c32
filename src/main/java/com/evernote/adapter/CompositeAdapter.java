package com.evernote.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One list made of several adapters shown one after the other, each a section with a key that
 * orders the sections (lower first) and a tag to find it by. A change in any section shows in the
 * whole list, and the count listener hears the new total.
 */
public class CompositeAdapter extends BaseAdapter {

    /** Hears the list's item count each time a section or the list changes. */
    public interface CountListener {
        void onCountResult(int count);
    }

    private static final class Section {
        final int key;
        final String tag;
        final ListAdapter adapter;

        Section(int key, String tag, ListAdapter adapter) {
            this.key = key;
            this.tag = tag;
            this.adapter = adapter;
        }
    }

    protected final Context context;
    private final List<Section> sections = new ArrayList<>();
    private CountListener countListener;

    private final DataSetObserver sectionObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    public CompositeAdapter(Context context) {
        this.context = context;
    }

    /** Adds the section, placed by its key; a section with the same tag is replaced. */
    public void addAdapter(int key, String tag, ListAdapter adapter) {
        for (int i = 0; i < sections.size(); i++) {
            if (sections.get(i).tag.equals(tag)) {
                sections.remove(i).adapter.unregisterDataSetObserver(sectionObserver);
                break;
            }
        }
        int index = 0;
        while (index < sections.size() && sections.get(index).key <= key) {
            index++;
        }
        sections.add(index, new Section(key, tag, adapter));
        adapter.registerDataSetObserver(sectionObserver);
        notifyDataSetChanged();
    }

    /** The section's adapter with the tag, or null. */
    public ListAdapter getAdapterByTag(String tag) {
        for (Section section : sections) {
            if (section.tag.equals(tag)) {
                return section.adapter;
            }
        }
        return null;
    }

    /** The tag of the section holding the position, or null outside the list. */
    public Object getSectionKey(int position) {
        Section section = sectionAt(position);
        return section == null ? null : section.tag;
    }

    public void setCountListener(CountListener countListener) {
        this.countListener = countListener;
        countListener.onCountResult(getCount());
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (countListener != null) {
            countListener.onCountResult(getCount());
        }
    }

    /** The section holding the position; localPosition[0] gets the position inside it. */
    private Section sectionAt(int position, int[] localPosition) {
        if (position < 0) {
            return null;
        }
        int start = 0;
        for (Section section : sections) {
            int count = section.adapter.getCount();
            if (position < start + count) {
                if (localPosition != null) {
                    localPosition[0] = position - start;
                }
                return section;
            }
            start += count;
        }
        return null;
    }

    private Section sectionAt(int position) {
        return sectionAt(position, null);
    }

    @Override
    public int getCount() {
        int count = 0;
        for (Section section : sections) {
            count += section.adapter.getCount();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        int[] local = new int[1];
        Section section = sectionAt(position, local);
        return section == null ? null : section.adapter.getItem(local[0]);
    }

    @Override
    public long getItemId(int position) {
        int[] local = new int[1];
        Section section = sectionAt(position, local);
        return section == null ? AdapterView.INVALID_ROW_ID : section.adapter.getItemId(local[0]);
    }

    /**
     * Sections may come and go while the list shows, so their row views are not recycled across
     * sections: every row asks its section for a fresh view.
     */
    @Override
    public int getItemViewType(int position) {
        return AdapterView.ITEM_VIEW_TYPE_IGNORE;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        int[] local = new int[1];
        Section section = sectionAt(position, local);
        return section != null && section.adapter.isEnabled(local[0]);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] local = new int[1];
        Section section = sectionAt(position, local);
        if (section == null) {
            throw new IndexOutOfBoundsException("position " + position + " of " + getCount());
        }
        return section.adapter.getView(local[0], convertView, parent);
    }
}
