package com.evernote.ui.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evernote.client.Account2;
import com.evernote.ui.avatar.AvatarEntry;
import com.obnevio.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The "also viewing" header of a message thread: a label over the avatars of the other people
 * who have the note open. Each avatar carries its AvatarEntry as tag and calls the click
 * listener given with the viewers. Shown only while there are such viewers.
 */
public class LabeledViewPresenceLayout extends LinearLayout {

    private final Account2 account;
    private final ViewPresenceLayout presenceLayout;

    public LabeledViewPresenceLayout(Context context, Account2 account) {
        super(context);
        this.account = account;
        setOrientation(VERTICAL);
        int padding = getResources().getDimensionPixelSize(R.dimen.labeled_presence_padding);
        setPadding(padding, padding, padding, padding);

        TextView label = new TextView(context);
        label.setText(R.string.also_viewing);
        addView(label, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        presenceLayout = new ViewPresenceLayout(context);
        presenceLayout.setAvatarTemplates(R.layout.view_presence_avatar_toolbar, R.layout.view_presence_collapsed_toolbar);
        addView(presenceLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** The viewers by user id, without the current user; the listener gets taps on their avatars. */
    public void setViewers(Map<Integer, AvatarEntry> viewers, View.OnClickListener clickListener) {
        List<AvatarEntry> others = new ArrayList<>();
        if (viewers != null) {
            for (AvatarEntry entry : viewers.values()) {
                if (entry != null && entry.userId != account.getUserId()) {
                    others.add(entry);
                }
            }
        }
        presenceLayout.setAvatarClickListener(clickListener);
        presenceLayout.setViewers(others, true);
        setVisibility(others.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public Iterable<AvatarEntry> getViewers() {
        return presenceLayout.getViewers();
    }
}
