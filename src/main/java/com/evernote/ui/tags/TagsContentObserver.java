/*
 * Reacts to content changes for the tags list: when the fragment's lifecycleState is 0 it only
 * sets dirty, otherwise it reloads data at once.
 */
package com.evernote.ui.tags;

import android.database.ContentObserver;
import android.os.Handler;

class TagsContentObserver extends ContentObserver {

    final TagsListFragment fragment;

    TagsContentObserver(TagsListFragment fragment, Handler handler) {
        super(handler);
        this.fragment = fragment;
    }

    @Override
    public void onChange(boolean selfChange) {
        if (fragment.lifecycleState == 0) {
            fragment.dirty = true;
        } else {
            fragment.loadData();
        }
    }
}
