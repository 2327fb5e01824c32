package com.evernote.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.evernote.android.room.types.ItemType;
import com.evernote.client.Account2;
import com.evernote.ui.helper.NoteListCursor;
import com.evernote.util.ShortcutAdditionTask;
import com.evernote.util.ShortcutUtil;
import com.obnevio.R;

import java.util.ArrayList;

/**
 * The head of the note details panel (NoteInfoFragment): the note's title, its notebook (personal or co-space
 * icon) and its tags. A tap on the tags opens the tag editor (request 1, answered through
 * {@link #onTagsSelected}); the tag and notebook changes go back to the note's screen in the fragment's result
 * intent. Read-only notes show the same rows without the tag editor.
 */
public class NoteInfoHeaderView extends AbstractNoteTagsView {

    private final TextView titleView;
    private final TextView tagsView;
    private final View tagsRow;
    private boolean readOnly;
    private Intent resultIntent;

    public NoteInfoHeaderView(Activity activity, @NonNull Account2 account) {
        super(activity, null, account);
        setOrientation(VERTICAL);
        LayoutInflater.from(activity).inflate(R.layout.note_info_header_view, this, true);
        titleView = findViewById(R.id.note_info_header_title);
        notebookNameView = findViewById(R.id.note_info_header_notebook_name);
        personalIcon = findViewById(R.id.note_info_header_personal_icon);
        velviTraIcon = findViewById(R.id.note_info_header_velvitra_icon);
        tagsView = findViewById(R.id.note_info_header_tags);
        tagsRow = findViewById(R.id.note_info_header_tags_row);
        tagsRow.setOnClickListener(tagEditClickListener);
    }

    /** The fragment that starts the header's screens and gets their results back. */
    public void setFragment(NoteInfoFragment fragment) {
        this.fragment = fragment;
    }

    /** A read-only note: the tags can't be edited from here. */
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
        tagsRow.setOnClickListener(readOnly ? null : tagEditClickListener);
        tagsRow.setClickable(!readOnly);
    }

    /**
     * Shows the note of the cursor's first row; the activity intent's extras (those of a saved state included)
     * come first, and the changes are written into resultIntent.
     */
    public void bind(NoteListCursor noteData, Intent activityIntent, Intent resultIntent) {
        this.resultIntent = resultIntent;
        load(noteData, activityIntent, resultIntent);
        if (permissions != null && permissions.noSetNoteAttributes) {
            setReadOnly(true);
        }
    }

    /** The tags picked in the tag editor: saved (or, while the note is being edited, passed back) when changed. */
    public void onTagsSelected(ArrayList<String> tags, Intent resultIntent) {
        this.resultIntent = resultIntent;
        if (updateTags(tags, resultIntent) && !isEditing) {
            // saved on the note at once: the note's screen still hears of the change
            resultIntent.putExtra("TAGS_CHANGED", true);
            resultIntent.putStringArrayListExtra("TAGS", tagList);
            activity.setResult(Activity.RESULT_OK, resultIntent);
        }
    }

    /**
     * The share screen's answer (request 3): with RESULT_OK its extras (the note's new share state) are passed on to
     * the note's screen with the header's own changes, and the public-share mark follows it.
     */
    public void onShareResult(int resultCode, Intent data, Intent resultIntent) {
        this.resultIntent = resultIntent;
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (data.hasExtra("EXTRA_IS_PUBLIC_SHARED_NOTE")) {
            isPublicSharedNote = data.getBooleanExtra("EXTRA_IS_PUBLIC_SHARED_NOTE", isPublicSharedNote);
        }
        if (data.getExtras() != null) {
            resultIntent.putExtras(data.getExtras());
        }
        if (notebookChanged) {
            putResultExtras(resultIntent);
        } else {
            activity.setResult(Activity.RESULT_OK, resultIntent);
        }
        refreshUi();
    }

    /**
     * The shortcut permission of request 8 was given: the note is added to the account's shortcuts (as the note's
     * "add to shortcuts" does), and the menus are refreshed once the shortcuts changed.
     */
    public void onShortcutPermissionResult() {
        if (TextUtils.isEmpty(noteGuid)) {
            return;
        }
        new ShortcutAdditionTask(activity, account, ItemType.NOTE, noteGuid, isLinkedNotebook ? notebookGuid : null, true,
                new ShortcutUtil.ShortcutsListener() {
                    @Override
                    public void onShortcutsChanged() {
                        if (!activity.isFinishing()) {
                            activity.invalidateOptionsMenu();
                        }
                    }
                }).execute();
    }

    /** Lets go of the note row and the fragment (the panel is going). */
    public void release() {
        tagsRow.setOnClickListener(null);
        noteCursor = null;
        fragment = null;
        resultIntent = null;
    }

    @Override
    protected void refreshUi() {
        titleView.setText(noteTitle);
        titleView.setVisibility(TextUtils.isEmpty(noteTitle) ? GONE : VISIBLE);
        if (tagList == null || tagList.isEmpty()) {
            tagsView.setText("");
        } else {
            tagsView.setText(TextUtils.join(", ", tagList));
        }
        if (notebookNameView != null && personalIcon != null && velviTraIcon != null) {
            updateVelviTraViews();
        }
    }

    @Override
    void applyTags(ArrayList<String> newTags) {
        tagList = newTags == null ? new ArrayList<>() : new ArrayList<>(newTags);
        refreshUi();
    }
}
