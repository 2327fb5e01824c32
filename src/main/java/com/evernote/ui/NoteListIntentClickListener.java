/*
 * On a click, builds a message intent for the note list's current entity GUID and starts it from
 * the fragment.
 */
package com.evernote.ui;

import android.content.Intent;
import android.view.View;

class NoteListIntentClickListener implements View.OnClickListener
{
    final NoteListFragment fragment;

    NoteListIntentClickListener(NoteListFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view)
    {
        // The boolean argument is passed as false; the intent is built through the fragment's
        // static helper.
        Intent intent = NoteListFragment.createMessageIntent(fragment, fragment.entityHelperBase.getGuid(), false);
        fragment.startActivity(intent);
    }
}
