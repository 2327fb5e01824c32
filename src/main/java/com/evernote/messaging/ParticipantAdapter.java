/*
 * Feeds a list of thread participants, each row with a checkbox, and shows only recipients whose
 * userId is nonzero. Rows are indexed by the filtered visibleParticipants. Checkbox state lives in
 * the shared checkedStates map, keyed by each recipient's index in the full participants list, so
 * the caller's map lines up with the unfiltered list. A row with no stored state falls back to the
 * messaging manager's isSelected for that user.
 */
package com.evernote.messaging;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.evernote.client.Account2;
import com.evernote.messaging.ui.ThreadUserInfoView;
import com.evernote.ui.avatar.AvatarImageView;
import com.obnevio.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import logging2.Logger2;

public class ParticipantAdapter extends BaseAdapter {
    protected static final Logger2 LOG = Logger2.forClass(ParticipantAdapter.class);
    List<MessagingRecipient> participants;
    private Context context;
    private final Account2 account;
    List<MessagingRecipient> visibleParticipants;
    /**
     * Held as passed in, not copied. Its keys are indexes into participants, never into
     * visibleParticipants.
     */
    protected Map<Integer, Boolean> checkedStates;

    public ParticipantAdapter(Context context, Account2 account, List<MessagingRecipient> participants, Map<Integer, Boolean> checkedStates) {
        this.context = context;
        this.account = account;
        this.participants = participants;
        this.visibleParticipants = new ArrayList();
        Iterator<MessagingRecipient> iterator = participants.iterator();

        while(iterator.hasNext()) {
            MessagingRecipient recipient = iterator.next();
            // Recipients with userId 0 are skipped, so getCount and positions can be smaller than
            // the participants list.
            if(recipient.userId != 0L) {
                this.visibleParticipants.add(recipient);
            }
        }

        this.checkedStates = checkedStates;
    }

    public int getCount() {
        return this.visibleParticipants.size();
    }

    public Object getItem(int i) {
        return this.visibleParticipants.get(i);
    }

    /**
     * Every row reports id 0, so ids cannot tell rows apart.
     */
    public long getItemId(int i) {
        return 0L;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ParticipantAdapter.ViewHolder viewHolder = null;
        if(convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.message_thread_info_list_item_participant_checkbox, null);
            viewHolder = new ParticipantAdapter.ViewHolder();
            viewHolder.photoView = (AvatarImageView)convertView.findViewById(R.id.participant_photo);
            viewHolder.nameView = (ThreadUserInfoView)convertView.findViewById(R.id.participant_name);
            viewHolder.checkBox = (CheckBox)convertView.findViewById(R.id.participant_checkbox);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ParticipantAdapter.ViewHolder)convertView.getTag();
        }

        final MessagingRecipient recipient = this.visibleParticipants.get(position);
        String photoUrl = null;
        if(recipient.contact != null) {
            photoUrl = recipient.contact.getPhotoUrl();
        }

        viewHolder.photoView.loadAvatar(photoUrl);
        // The listener is replaced before setChecked below. A recycled view still carries the
        // previous row's listener, which would otherwise record this row's state under the other
        // recipient's index.
        viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // indexOf goes by equals, so when two recipients are equal, both rows read and
                // write the first one's index.
                int idx = ParticipantAdapter.this.participants.indexOf(recipient);
                ParticipantAdapter.LOG.debug("Checked position " + idx + " to " + isChecked, null);
                ParticipantAdapter.this.checkedStates.put(idx, isChecked);
            }
        });
        boolean isChecked;
        if(this.checkedStates.containsKey(this.participants.indexOf(recipient))) {
            isChecked = this.checkedStates.get(this.participants.indexOf(recipient)).booleanValue();
        } else {
            // The fallback value is not stored here. It reaches checkedStates only if setChecked
            // changes the box and fires the listener.
            isChecked = this.account.getMessagingManager().isSelected(recipient.userId);
        }

        viewHolder.checkBox.setChecked(isChecked);
        viewHolder.nameView.setMessageContacts(Collections.singletonList(recipient));
        return convertView;
    }

    private static class ViewHolder {
        AvatarImageView photoView;
        ThreadUserInfoView nameView;
        CheckBox checkBox;

        private ViewHolder() {
        }
    }
}
