/*
 * A right drawer popup that hosts a NoteInfoFragment in its own layout. Activity results go on to
 * the fragment, result code 7 is also passed back to this activity's caller and closes it, and the
 * back button closes the drawer.
 */
package com.evernote.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evernote.messages.MessageTrigger;
import com.obnevio.R;

public class RightDrawerNoteInfoActivity extends RightDrawerPopupActivity {
    @Override
    public EvernoteFragment createFragment() {
        return new NoteInfoFragment();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On result code 7 the same code is set and the activity finishes, but the fragment below
        // still receives the result.
        if (resultCode == 7) {
            setResult(7);
            finish();
        }
        EvernoteFragment fragment = getMainFragment();
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }


    public boolean isPinLockable() {
        return false;
    }


    public String getGAName() {
        return "RightDrawerNoteInfoActivity";
    }


    @Override
    protected int getLayoutId() {
        return R.layout.right_drawer_note_info;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the value is already set while the base class's
        // creation runs.
        mShowDialogCallOrigin = MessageTrigger.TriggerPoint.IN_NOTE;
        super.onCreate(savedInstanceState);

        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button closes the drawer rather than calling finish directly.
                drawer.close();
            }
        });
    }
}
