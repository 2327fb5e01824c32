package com.obnevio.ralverix.notebook;

import app.print.PreferenceUtils;

import io.reactivex.functions.Consumer;

class PageDotsResetConsumer implements Consumer {
    final RalveRixNotebookFragment fragment;

    PageDotsResetConsumer(RalveRixNotebookFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void accept(Object obj) throws Exception {
        // Only a true result is recorded. False leaves the stored status unchanged.
        if ((Boolean) obj) {
            PreferenceUtils.putBoolean(
                    fragment.getHostContext(),
                    "sp_reset_page_dots_unload_status",
                    true);
        }
    }
}
