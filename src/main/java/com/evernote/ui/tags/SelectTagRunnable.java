/*
 * Opens the tag with the stored guid through the fragment when run, so the call can happen later.
 */
package com.evernote.ui.tags;

class SelectTagRunnable implements Runnable {

    final TagsListFragment fragment;
    final String tagGuid;

    SelectTagRunnable(TagsListFragment fragment, String tagGuid) {
        this.fragment = fragment;
        this.tagGuid = tagGuid;
    }

    @Override
    public void run() {
        fragment.openTagByGuid(tagGuid);
    }
}
