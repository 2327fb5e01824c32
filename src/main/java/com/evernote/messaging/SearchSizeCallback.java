/*
 * Supplies fixed search offsets to the empty-state search controller: 25 dp on top, converted to
 * pixels, and none at the bottom. The constructor argument is ignored.
 */
package com.evernote.messaging;

import com.evernote.ui.ToolbarSearchController;
import com.evernote.ui.helper.DisplayUtils;

class SearchSizeCallback implements ToolbarSearchController.OffsetProvider {
    SearchSizeCallback(ThreadListUpdater threadListUpdater) {
    }

    @Override
    public int getTopOffset() {
        return DisplayUtils.dpToPx(25.0F);
    }

    @Override
    public int getBottomOffset() {
        return 0;
    }
}
