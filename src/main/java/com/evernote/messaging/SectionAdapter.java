package com.evernote.messaging;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evernote.client.Account2;
import com.evernote.messaging.ui.ThreadUserInfoView;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.ui.helper.DisplayUtils;
import com.obnevio.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import messaging.AttachmentType;

/**
 * One section of a chat's info list: a title row, then its rows (participants, or the notes or notebooks shared in
 * the thread), then a divider unless it is the last section. In a removable section each participant row has a
 * check box; {@link #toggleSelected} marks the participants picked for removal.
 */
public class SectionAdapter extends BaseAdapter {

    /** A note or notebook shared in the thread, with what is needed to open it. */
    public static class SectionItem {
        public final String guid;
        public final String title;
        public final AttachmentType type;
        public final String shardId;
        public final String noteStoreUrl;
        public final String webPrefixUrl;
        public final int userId;

        public SectionItem(String guid, String title, AttachmentType type, String shardId, String noteStoreUrl,
                           String webPrefixUrl, int userId) {
            this.guid = guid;
            this.title = title;
            this.type = type;
            this.shardId = shardId;
            this.noteStoreUrl = noteStoreUrl;
            this.webPrefixUrl = webPrefixUrl;
            this.userId = userId;
        }

        @Override
        public String toString() {
            return title;
        }
    }

    private static final int TYPE_TITLE = 0;
    private static final int TYPE_PARTICIPANT = 1;
    private static final int TYPE_ITEM = 2;
    private static final int TYPE_DIVIDER = 3;

    private final Context context;
    private final Account2 account;
    private final String title;
    private final List<?> items;
    private final Set<MessagingRecipient> selected = new HashSet<>();
    private boolean lastSection;
    private boolean removable;

    public SectionAdapter(Context context, Account2 account, String title, List<?> items) {
        this.context = context;
        this.account = account;
        this.title = title;
        this.items = items == null ? Collections.emptyList() : new ArrayList<>(items);
    }

    public void setLastSection(boolean lastSection) {
        if (this.lastSection != lastSection) {
            this.lastSection = lastSection;
            notifyDataSetChanged();
        }
    }

    public void setRemovable(boolean removable) {
        if (this.removable != removable) {
            this.removable = removable;
            notifyDataSetChanged();
        }
    }

    public boolean isRemovable() {
        return removable;
    }

    /** Picks the participant for removal, or drops it again; returns whether it is now picked. */
    public boolean toggleSelected(MessagingRecipient recipient) {
        boolean nowSelected = selected.add(recipient);
        if (!nowSelected) {
            selected.remove(recipient);
        }
        notifyDataSetChanged();
        return nowSelected;
    }

    public Account2 getAccount() {
        return account;
    }

    @Override
    public int getCount() {
        return 1 + items.size() + (lastSection ? 0 : 1);
    }

    @Override
    public Object getItem(int position) {
        int index = position - 1;
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_TITLE;
        }
        Object item = getItem(position);
        if (item == null) {
            return TYPE_DIVIDER;
        }
        return item instanceof MessagingRecipient ? TYPE_PARTICIPANT : TYPE_ITEM;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /** Title and divider rows can't be tapped; participant rows only when they can be removed. */
    @Override
    public boolean isEnabled(int position) {
        switch (getItemViewType(position)) {
            case TYPE_PARTICIPANT:
                return removable;
            case TYPE_ITEM:
                return true;
            default:
                return false;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        switch (getItemViewType(position)) {
            case TYPE_TITLE: {
                View view = inflater.inflate(R.layout.message_thread_info_section_header, parent, false);
                ((TextView) view.findViewById(R.id.section_title)).setText(title);
                return view;
            }
            case TYPE_PARTICIPANT: {
                MessagingRecipient recipient = (MessagingRecipient) getItem(position);
                View view = inflater.inflate(R.layout.message_thread_info_list_item_participant_checkbox, parent, false);
                AvatarImageView photo = (AvatarImageView) view.findViewById(R.id.participant_photo);
                photo.loadAvatar(recipient.contact == null ? null : recipient.contact.getPhotoUrl());
                ((ThreadUserInfoView) view.findViewById(R.id.participant_name))
                        .setMessageContacts(Collections.singletonList(recipient));
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.participant_checkbox);
                checkBox.setVisibility(removable ? View.VISIBLE : View.GONE);
                checkBox.setChecked(selected.contains(recipient));
                // The row takes the tap, so the box only shows the state.
                checkBox.setClickable(false);
                checkBox.setFocusable(false);
                return view;
            }
            case TYPE_ITEM: {
                View view = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
                ((TextView) view.findViewById(android.R.id.text1)).setText(String.valueOf(getItem(position)));
                return view;
            }
            default: {
                View divider = new View(context);
                divider.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(1)));
                divider.setBackgroundColor(context.getResources().getColor(R.color.en_enabled_grey));
                return divider;
            }
        }
    }
}
