/*
 * Handles a click on a suggested tag bubble. For eligible accounts the tag is added to the note;
 * for other accounts the click is passed to the listener given at construction.
 */
package com.evernote.ui;

import android.text.TextUtils;
import android.view.View;

import com.evernote.client.tracker.Tracker;
import com.evernote.ui.bubblefield.BubbleField;
import com.evernote.util.AccountUtils;

class TagBubbleClickListener implements BubbleField.OnBubbleClickListener {
    final TagEditDialogFragment fragment;
    final View.OnClickListener listener;

    TagBubbleClickListener(TagEditDialogFragment tagEditDialogFragment, View.OnClickListener onClickListener) {
        this.fragment = tagEditDialogFragment;
        this.listener = onClickListener;
    }

    @Override
    public void onBubbleClick(Object obj, View view) {
        String str = (String) obj;
        boolean z = true;
        // Suggestions are applied only when the account is a super VIP or the service level is above BASIC.
        // Otherwise the click goes to the supplied listener.
        if (!com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().isSuperVip() && AccountUtils.accountManager().getCurrentAccount().getAccountInfo().getServiceLevel().getValue() <= app.image.ServiceLevel.BASIC.getValue()) {
            z = false;
        }
        if (!z) {
            this.listener.onClick(view);
        } else if (!TextUtils.isEmpty(str) && this.fragment.canAddTag(str)) {
            Tracker.trackEvent("auto_tags", "auto_tags_consequence", "click_consequence", null);
            this.fragment.addTag(str);
            this.fragment.suggestedTags.remove(str);
            this.fragment.refreshTags();
        }
    }
}
