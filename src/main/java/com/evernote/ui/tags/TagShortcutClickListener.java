/*
 * Toggles a tag's shortcut when its icon is tapped. It looks the tag up in the current account's
 * shortcut map, asks the adapter's fragment to remove or add it, and tints the icon to match the
 * new state.
 */
package com.evernote.ui.tags;

import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;

import com.evernote.android.room.types.ItemType;
import com.evernote.util.AccountUtils;
import com.obnevio.R;

import java.util.Map;

class TagShortcutClickListener implements View.OnClickListener {

    final TagsListAdapter adapter;
    final TagsListAdapter.TagItem tag;
    final ImageView shortcutIcon;

    TagShortcutClickListener(TagsListAdapter adapter, TagsListAdapter.TagItem tag, ImageView shortcutIcon) {
        this.adapter = adapter;
        this.tag = tag;
        this.shortcutIcon = shortcutIcon;
    }

    @Override
    public void onClick(View v) {
        // Same key format as TagsListAdapter.getView uses: the item type value, an underscore,
        // then the tag guid.
        String shortcutId = ItemType.TAG.getValue() + "_" + this.tag.tagGuid;
        Map<String, Boolean> shortcuts = AccountUtils.accountManager().getAccount().getSettingsProvider().getShortcuts();

        shortcutIcon.setImageResource(R.drawable.redesign_vd_action_shortcut);
        int color;
        // The map is read before the fragment call, so the tint shows the state after the toggle:
        // green when the tag was just added, transparent when it was just removed.
        if (shortcuts.containsKey(shortcutId)) {
            // remove from shortcuts
            this.adapter.fragment.removeTagShortcut(this.tag);
            color = this.adapter.activity.getResources().getColor(R.color.transparent);
        } else {
            // add to shortcuts
            this.adapter.fragment.addTagShortcut(this.tag);
            color = this.adapter.activity.getResources().getColor(R.color.redesign_color_green);
        }
        this.shortcutIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }
}
