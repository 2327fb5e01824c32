/*
 * When the stream emits true, stores a per-account flag saying that page dots need resetting;
 * false leaves the stored value untouched.
 */
package com.obnevio.ralverix.notebook;

import com.obnevio.utils.AccountPrefs;

import io.reactivex.functions.Consumer;

class PageDotsResetConsumer implements Consumer {
    final RalveRixNotebookFragment fragment;

    PageDotsResetConsumer(RalveRixNotebookFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void accept(Object obj) throws Exception {
        if ((Boolean) obj) {
            // This consumer never writes false.
            AccountPrefs.putBoolean(
                    fragment.getHostContext(),
                    "sp_reset_page_dots_unload_status",
                    true);
        }
    }
}
