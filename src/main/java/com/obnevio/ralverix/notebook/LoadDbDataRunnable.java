/*
 * Applies notebook pages loaded from the database to the content fragment's UI. It closes the
 * progress dialog and stops the refresh spinner, then shows the empty view when there are no
 * pages. Otherwise it reloads the adapter only when the page count has grown. The first time it
 * runs while the static positionRestored flag is clear, it asks the database for the first page id
 * and scrolls to that page; NotebookOpenRunnable clears that flag again.
 */
package com.obnevio.ralverix.notebook;

import android.view.View;

import com.obnevio.ralverix.bean.RalveRixNoteBookPageBean;
import com.obnevio.ralverix.data.RalveRixDataBase;
import com.obnevio.ralverix.util.RalveRixSeekBarUtil;
import com.obnevio.ralverix.util.ProgressDialogHelper;
import com.obnevio.ralverix.viewmodel.RalveRixNotebookType;

import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;

import java.util.ArrayList;

class LoadDbDataRunnable implements Runnable {
    final RalveRixNotebookContentFragment.DbDataCallback host;
    /**
     * List of RalveRixNoteBookPageBean; a null list is treated like an empty one.
     */
    final ArrayList pages;

    LoadDbDataRunnable(RalveRixNotebookContentFragment.DbDataCallback host, ArrayList pages) {
        this.host = host;
        this.pages = pages;
    }

    @Override
    public void run() {
        // Done before the empty check, so the dialog and spinner also stop on the early return.
        ProgressDialogHelper.INSTANCE.dismissProgressDialog();
        final RalveRixNotebookContentFragment fragment = host.fragment;
        fragment.refreshLayout.setRefreshing(false);
        if (pages == null || pages.size() == 0) {
            RalveRixNotebookContentFragment.showEmptyView(fragment, true);
            return;
        }
        RalveRixNotebookContentFragment.LOGGER.info(
                new StringBuilder("initDbData data=").append(
                        pages.toString()).toString(), null);
        fragment.contentView.setVisibility(View.VISIBLE);

        // Example: with pageCount 3, a list of 5 pages sets pageCount to 5 and reloads the adapter
        // and seek bar, while 3 or fewer pages leave both untouched. pageCount never shrinks here.
        if (pages.size() > fragment.pageCount) {
            fragment.pageCount = pages.size();
            RalveRixNotebookType type;
            // Style codes 0 to 7 each pick a page template, and any other code falls back to
            // black. NotebookOpenRunnable uses the same table.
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
            fragment.adapter.updateData(pages, type.getId(), false);

            RalveRixSeekBarUtil.INSTANCE.initSeekBar(
                    fragment.mActivity, fragment.seekBar, fragment.recyclerView);
        }
        // Dots are cleared on every pass, even when the data was not reloaded.
        fragment.adapter.clearAllDots();
        RalveRixNotebookContentFragment.showEmptyView(fragment, fragment.pageCount <= 0);
        // The flag is set before the asynchronous query starts, so a second load arriving in the
        // meantime does not start another scroll.
        if (!RalveRixNotebookContentFragment.positionRestored) {
            RalveRixNotebookContentFragment.positionRestored = true;
            // Scroll the list to the page reported by the database
            RalveRixDataBase.INSTANCE.queryFirstPageId(fragment.notebookGuid)
                    .subscribe(new Consumer() {
                        @Override
                        public void accept(Object obj) throws Exception {
                            int firstPageId = (Integer) obj;
                            // Linear search by page id; if no page matches, the list keeps its
                            // position.
                            for (int i = 0; i < pages.size(); i++) {
                                if (((RalveRixNoteBookPageBean) pages.get(i))
                                        .getPageId() == firstPageId) {
                                    fragment.recyclerView.scrollToPosition(i);
                                    break;
                                }
                            }
                        }
                    }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer());
        }
    }
}
