/*
 * Given a pen dot, opens the real-time writing screen for that dot's page. It only does so when
 * the notebook tagged by the connect presenter is the one this content fragment shows. It hides
 * the empty view, maps the fragment's style code to a notebook type, and starts the activity with
 * the dot's page id and the notebook GUID. Afterwards it clears the shared positionRestored flag,
 * so the next database load in LoadDbDataRunnable scrolls the list again.
 */
package com.obnevio.ralverix.notebook;

import android.content.Context;
import android.text.TextUtils;

import com.obnevio.ralverix.activity.RalveRixContentRealTimeActivity;
import com.obnevio.ralverix.connect.RalveRixConnectPresenter;
import com.obnevio.ralverix.viewmodel.RalveRixNotebookType;

import app.ble.pen.PenDot;

class NotebookOpenRunnable implements Runnable {
    final RalveRixNotebookContentFragment fragment;
    final PenDot pageInfo;

    NotebookOpenRunnable(RalveRixNotebookContentFragment fragment, PenDot pageInfo) {
        this.fragment = fragment;
        this.pageInfo = pageInfo;
    }

    @Override
    public void run() {
        // The tag and the GUID must both be non-empty and equal; otherwise nothing happens.
        if (!TextUtils.isEmpty(RalveRixConnectPresenter.tag) &&
                !TextUtils.isEmpty(fragment.notebookGuid) &&
                RalveRixConnectPresenter.tag.equals(fragment.notebookGuid)) {
            if (fragment.showingEmptyView) {
                RalveRixNotebookContentFragment.showEmptyView(fragment, false);
            }
            Context context = fragment.getContext();
            RalveRixNotebookType type;
            // Same table as LoadDbDataRunnable: codes 0 to 7 pick a type, and any other code falls
            // back to black.
            switch (fragment.notebookStyle) {
                case 0:
                    type = RalveRixNotebookType.RALVERIX_NOTEBOON_TYPE_BLACK;
                    break;
                case 1:
                    type = RalveRixNotebookType.RALVERIX_NOTEBOON_TYPE_GREEN;
                    break;
                case 2:
                    type = RalveRixNotebookType.RALVERIX_NOTEBOON_TYPE_COPYBOOK;
                    break;
                case 3:
                    type = RalveRixNotebookType.RALVERIX_NOTEBOON_TYPE_GRAY;
                    break;
                case 4:
                    type = RalveRixNotebookType.RALVERIX_NOTEBOON_TYPE_PINK;
                    break;
                case 5:
                    type = RalveRixNotebookType.RALVERIX_NOTEBOON_TYPE_POCKET_GRAY;
                    break;
                case 6:
                    type = RalveRixNotebookType.RALVERIX_NOTEBOON_TYPE_POCKET_GREEN;
                    break;
                case 7:
                    type = RalveRixNotebookType.RALVERIX_NOTEBOON_TYPE_POCKET_PINK;
                    break;
                default:
                    type = RalveRixNotebookType.RALVERIX_NOTEBOON_TYPE_BLACK;
                    break;
            }
            // The page comes from the dot's PageID field, and the type's id selects the page
            // template.
            RalveRixContentRealTimeActivity.Companion.startRealTimeActivity(
                    context, -1, pageInfo.PageID, null, fragment.notebookGuid,
                    type.getId(), true);
            // Clearing the flag lets LoadDbDataRunnable run its scroll-to-first-page query again
            // on its next pass.
            if (RalveRixNotebookContentFragment.positionRestored) {
                RalveRixNotebookContentFragment.positionRestored = false;
            }
        }
    }
}
