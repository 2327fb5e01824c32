package com.evernote.messaging.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.evernote.messaging.MessagingRecipient;
import com.obnevio.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows who is in a message thread: the names of its participants, joined as "A, B" plus the
 * last name through name_list. A participant without a name shows as unknown_evernote_user.
 */
public class ThreadUserInfoView extends AppCompatTextView {

    public ThreadUserInfoView(Context context) {
        super(context);
    }

    public ThreadUserInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThreadUserInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMessageContacts(List<MessagingRecipient> contacts) {
        List<String> names = new ArrayList<>();
        if (contacts != null) {
            for (MessagingRecipient recipient : contacts) {
                String name = recipient.contact != null ? recipient.contact.getName() : null;
                names.add(TextUtils.isEmpty(name) ? getContext().getString(R.string.unknown_evernote_user) : name);
            }
        }
        if (names.size() > 1) {
            String leadingNames = TextUtils.join(", ", names.subList(0, names.size() - 1));
            setText(getContext().getString(R.string.name_list, leadingNames, names.get(names.size() - 1)));
        } else {
            setText(names.isEmpty() ? null : names.get(0));
        }
    }
}
