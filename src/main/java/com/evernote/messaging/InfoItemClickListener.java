package com.evernote.messaging;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.evernote.messaging.sharing.SharedItemSender;
import com.evernote.publicinterface.EvernoteLinks;

import messaging.AttachmentType;

/**
 * Taps on a chat's info list: a participant row of a removable section is picked for removal (or dropped again);
 * a note or notebook row opens it.
 */
class InfoItemClickListener implements AdapterView.OnItemClickListener {
    final MessageThreadInfoFragment fragment;
    private SharedItemSender sender;

    InfoItemClickListener(MessageThreadInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (item instanceof MessagingRecipient) {
            if (fragment.adapter == null) {
                return;
            }
            Object tag = fragment.adapter.getSectionKey(position);
            ListAdapter section = tag == null ? null : fragment.adapter.getAdapterByTag(tag.toString());
            if (!(section instanceof SectionAdapter) || !((SectionAdapter) section).isRemovable()) {
                return;
            }
            MessagingRecipient recipient = (MessagingRecipient) item;
            if (((SectionAdapter) section).toggleSelected(recipient)) {
                fragment.participants.add(recipient);
            } else {
                fragment.participants.remove(recipient);
            }
            fragment.updateNavigationIcon();
        } else if (item instanceof SectionAdapter.SectionItem) {
            open((SectionAdapter.SectionItem) item);
        }
    }

    private void open(SectionAdapter.SectionItem item) {
        long threadId = fragment.threadInfo != null ? fragment.threadInfo.threadId
                : (fragment.threadId != null ? fragment.threadId : -1L);
        if (sender == null) {
            sender = new SharedItemSender(fragment.getAccount(), fragment, new Handler(Looper.getMainLooper()), false);
        }
        if (item.type == AttachmentType.NOTEBOOK) {
            sender.sendNotebook(new SharedWithMeItem(item.guid, item.title, item.noteStoreUrl, item.webPrefixUrl,
                    item.shardId, item.userId, threadId, null, null, null, null, 0L, false, AttachmentType.NOTEBOOK), threadId);
        } else {
            sender.sendNote(new EvernoteLinks.NoteLinkInfo(item.guid, item.shardId, item.noteStoreUrl, item.userId), threadId);
        }
    }
}
