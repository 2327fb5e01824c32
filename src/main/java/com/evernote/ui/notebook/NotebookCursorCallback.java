/*
 * Loads the notebook list cursors in a background call, then rebuilds the fragment's per-guid
 * selection bundles from every page's cursor once the call completes. In view mode 1, owned
 * notebooks are sorted into offline on and off bundles by their offline column, and linked ones by
 * whether their privilege is ALL; the offline ones are counted. In other modes, linked notebooks
 * are sorted by subscription level and the subscribed ones are counted. Finally the initial sync
 * is marked done, the page and toolbar are refreshed, and the progress dialog is dismissed.
 */
package com.evernote.ui.notebook;

import com.evernote.asynctask.CallableTask;

import app.types.NotebookPrivilegeLevel;
import app.types.NotificationLevel;

class NotebookCursorCallback implements CallableTask {
    final NotebookFragment fragment;

    NotebookCursorCallback(NotebookFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPreExecute() {
    }

    @Override
    public Object call() throws Exception {
        // Reading the count makes the cursor load its data
        if (fragment.viewPager != null && fragment.pagerAdapter != null && fragment.pagerAdapter.getCount() > 0) {

            // Only the first page's cursor is touched in the background; the other pages are read
            // in onPostExecute.
            final NotebookListPageFragment primaryFragment = fragment.pagerAdapter.getFragmentAt(0);
            if (primaryFragment != null && primaryFragment.cursorResult != null && primaryFragment.cursorResult.cursor != null) {
                int count = primaryFragment.cursorResult.cursor.getCount();
            }
        }

        return null;
    }

    @Override
    public void onPostExecute(Exception error, Object o) {
        // An error from call is only logged; the bundles are still rebuilt from whatever cursors
        // exist.
        if (error != null) {
            NotebookFragment.LOG.error("", error);
        }

        if (fragment.pagerAdapter == null || fragment.viewPager == null)
            return;

        int cursorCount = fragment.pagerAdapter.getCount();
        // Both counters are reset because the loop below recounts every row of every page.
        fragment.offlineNotebookCount = 0;
        fragment.reminderSubscriptionCount = 0;

        NotebookListPageFragment listFragment;

        for (int iCursor = 0; iCursor < cursorCount; iCursor++) {
            listFragment = fragment.pagerAdapter.getFragmentAt(iCursor);
            // Pages with no cursor, or with an empty one where moveToPosition(0) fails, add
            // nothing.
            if (listFragment == null || listFragment.cursorResult == null || listFragment.cursorResult.cursor == null || !listFragment.cursorResult.cursor.moveToPosition(0))
                continue;

            // A flagged result is read only past its first three rows
            boolean hasApplicationName = true;
            // With three or fewer rows a moveToNext fails and the page is skipped; with five rows,
            // reading starts at index 3.
            if (listFragment.cursorResult.merged) {
                for (int i = 0; i < 3; i++) {
                    if (!listFragment.cursorResult.cursor.moveToNext()) {
                        hasApplicationName = false;
                        break;
                    }
                }
            }

            if (hasApplicationName) {
                do {
                    // Columns are read by index: 0 for type, 11 for offline, 5 for privilege, 2
                    // for guid and 16 for subscription. The query's column order must match, and
                    // an unknown privilege or level falls back to NONE.
                    int native_type = listFragment.cursorResult.cursor.getInt(0);
                    boolean is_offline = listFragment.cursorResult.cursor.getInt(11) > 0;
                    NotebookPrivilegeLevel privilege = NotebookPrivilegeLevel.Companion.fromValue(listFragment.cursorResult.cursor.getInt(5));
                    if (privilege == null)
                        privilege = NotebookPrivilegeLevel.NONE;
                    String guid = listFragment.cursorResult.cursor.getString(2);
                    NotificationLevel subscription_mode = NotificationLevel.Companion.fromValue(listFragment.cursorResult.cursor.getInt(16));
                    if (subscription_mode == null)
                        subscription_mode = NotificationLevel.NONE;

                    // After each row the guid sits in exactly one bundle of its pair, so a
                    // notebook whose state changed since the last load moves from one bundle to
                    // the other.
                    if (fragment.viewMode == 1) {
                        if (native_type == 1) {
                            if (is_offline) {
                                fragment.offlineOn.putBoolean(guid, true);
                                fragment.offlineOff.remove(guid);
                                fragment.offlineNotebookCount++;
                            } else {
                                fragment.offlineOff.putBoolean(guid, true);
                                fragment.offlineOn.remove(guid);
                            }
                        } else if (privilege != NotebookPrivilegeLevel.REVOKED) {
                            if (privilege == NotebookPrivilegeLevel.ALL) {
                                fragment.offlineLinkedOn.putBoolean(guid, true);
                                fragment.offlineLinkedOff.remove(guid);
                                fragment.offlineNotebookCount++;
                            } else {
                                fragment.offlineLinkedOff.putBoolean(guid, true);
                                fragment.offlineLinkedOn.remove(guid);
                            }

                            // pendingMisc keeps each linked guid's privilege as an int.
                            fragment.pendingMisc.putInt(guid, privilege.getValue());
                        }
                    } else {
                        // Only rows whose native_type is not 1 are sorted by subscription in this
                        // mode.
                        if (native_type != 1) {
                            if (subscription_mode == NotificationLevel.NONE) {
                                fragment.subscriptionNone.putInt(guid, subscription_mode.getValue());
                                fragment.subscriptionModes.remove(guid);
                            } else {
                                fragment.subscriptionModes.putInt(guid, subscription_mode.getValue());
                                fragment.subscriptionNone.remove(guid);
                                fragment.reminderSubscriptionCount++;
                            }
                        }
                    }
                } while (listFragment.cursorResult.cursor.moveToNext());
            }
        }

        // Set before the attachment check, so it becomes true even if the fragment has detached.
        fragment.initialSyncDone = true;

        if (fragment.isAttachedToActivity()) {
            try {
                fragment.refreshCurrentPage();
                fragment.updateToolbar();
            } finally {
                // In a finally so the progress dialog closes even when the refresh or the toolbar
                // update throws.
                fragment.progressDialog.dismiss();
            }

            fragment.mActivity.setActionModeTitle(fragment.getToolbarTitle());
        }
    }
}
