package com.evernote.ui.tags;

/**
 * Defers selecting the tag on the fragment until the posted task runs.
 */
class SelectTagRunnable implements Runnable {

    final TagsListFragment.ListUpdater owner;
    final String tagGuid;

    SelectTagRunnable(TagsListFragment.ListUpdater owner, String tagGuid) {
        this.owner = owner;
        this.tagGuid = tagGuid;
    }

    @Override
    public void run() {
        owner.fragment.selectTag(tagGuid);
    }
}
