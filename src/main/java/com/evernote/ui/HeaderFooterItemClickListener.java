package com.evernote.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * Item click listener for ListViews that ignores clicks on the header and footer views.
 * The position passed on is adjusted by the header count.
 */
public abstract class HeaderFooterItemClickListener implements AdapterView.OnItemClickListener {

    private ListView listView;

    public HeaderFooterItemClickListener(ListView listView) {
        this.listView = listView;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int headerViewCount = listView.getHeaderViewsCount();
        int footerViewCount = listView.getFooterViewsCount();
        // Data rows only. With 2 headers, 1 footer and getCount() 10, there are 7 rows: positions
        // 2..8 pass and map to 0..6.
        int count = listView.getCount() - footerViewCount - headerViewCount;
        if (position >= headerViewCount && position < (count + headerViewCount)) {
            // hand the click on to the note list
            ((NoteListFragment.NoteListItemClickListener) this).fragment.onAdapterItemClick(view, position - headerViewCount, id);
        }
    }

}
