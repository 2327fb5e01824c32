/*
 * List adapter that shows senders of shared attachments as rows with a contact name and avatar.
 * The list may be null, which reads as empty, and setItems swaps it for another. Each row view is
 * inflated once, padded, and tagged with a ViewHolder, so recycled views skip the view lookups.
 */
package com.evernote.messaging.notesoverview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evernote.ui.avatar.AvatarImageView;
import com.obnevio.R;

import java.util.List;

public class SharedWithMeAdapter2 extends BaseAdapter {
    private Context context;
    private List<AttachmentSender> items;

    public SharedWithMeAdapter2(Context context, List<AttachmentSender> items) {
        this.items = items;
        this.context = context;
    }

    /**
     * Swaps only the reference and sends no change notification, so the caller must trigger the
     * redraw through the adapter's notify methods.
     */
    public void setItems(List<AttachmentSender> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they do not follow an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A fresh row gets equal top and bottom padding from the shared_with_me_top_margin
        // dimension and keeps its holder as the tag; a recycled row already has both.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.shared_by_filter_item, parent, false);
            int margins = context.getResources().getDimensionPixelOffset(R.dimen.shared_with_me_top_margin);
            convertView.setPadding(0, margins, 0, margins);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AttachmentSender sender = items == null ? null : items.get(position);
        if (sender != null) {
            holder.nameView.setText(sender.getContactName());
            holder.avatarView.loadAvatar(sender.getPhotoUrl());
        }
        return convertView;
    }

    private static class ViewHolder {
        protected final TextView nameView;
        protected final AvatarImageView avatarView;

        protected ViewHolder(final View view) {
            nameView = (TextView) view.findViewById(R.id.shared_by_name);
            avatarView = (AvatarImageView) view.findViewById(R.id.shared_by_avatar);
        }
    }
}
