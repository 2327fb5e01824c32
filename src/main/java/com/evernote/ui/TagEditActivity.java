/*
 * Hosts the tag-editing dialog fragment and a discard confirmation. On first creation it builds a
 * TagEditDialogFragment from a chosen subset of the intent extras and shows it under a fixed tag.
 * After recreation it looks the fragment up by that tag so it does not show a second copy. Without
 * extras it logs and reports the problem and shows nothing. Dialog id 1 asks whether to discard
 * edits and, on OK, finishes with result code 1001.
 */
package com.evernote.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.evernote.util.CrashReporter;
import com.obnevio.R;
import logging2.Logger2;

import java.util.ArrayList;

public class TagEditActivity extends EvernoteFragmentActivity {

    protected static final Logger2 logger = Logger2.forClass(TagEditActivity.class);

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        EvernoteDialogFragment dialogFragment = null;
        Fragment frag = null;        
        // Only a recreated activity can already hold the dialog, because the fragment manager
        // restores it by itself.
        if (savedInstance != null) {
            frag = getSupportFragmentManager().findFragmentByTag("TAG_DIALOG_FRAGMENT");
            if (frag != null && frag instanceof EvernoteDialogFragment) {
                dialogFragment = (EvernoteDialogFragment) frag;
                logger.info("restored from savedinstancestate", null);
            }
        }
        
        if (dialogFragment == null) {
            
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                
                TagEditDialogFragment tagEditDialogFragment = new TagEditDialogFragment();
                if (extras != null) {
                    // copy only the extras the dialog needs into its arguments
                    Bundle dialogArgs = new Bundle();
                    dialogArgs.putString("GUID", extras.getString("GUID"));
                    dialogArgs.putString("LINKED_NOTEBOOK_GUID", extras.getString("LINKED_NOTEBOOK_GUID"));
                    dialogArgs.putStringArrayList("TAG_LIST", extras.getStringArrayList("TAG_LIST"));
                    dialogArgs.putBoolean("UPDATE_TAGS", extras.getBoolean("UPDATE_TAGS"));
                    // The smart-tag flag defaults to false when absent. The other copied keys
                    // carry whatever getString, getStringArrayList or getBoolean return for a
                    // missing key.
                    dialogArgs.putBoolean("HAS_SMART_TAG_FEATURE", extras.getBoolean("HAS_SMART_TAG_FEATURE", false));
                    
                    // multi-note edits also carry the note guids and each note's old tags
                    int note_count = extras.getInt("NOTE_COUNT", -1);
                    // NOTE_COUNT defaults to -1, so a missing count or a single note copies no
                    // per-note data. With a count of 3, OLD_TAGS_PREFIX_0 through
                    // OLD_TAGS_PREFIX_2 are copied.
                    if (note_count > 1) {
                        dialogArgs.putInt("NOTE_COUNT", note_count);
                        dialogArgs.putStringArrayList("NOTE_GUID_LIST", extras.getStringArrayList("NOTE_GUID_LIST"));
                        for (int index = 0; index < note_count; ++index) {
                            String key_str = "OLD_TAGS_PREFIX_" + index;
                            ArrayList<String> tags_list = extras.getStringArrayList(key_str);
                            // A missing per-note list is logged and skipped, so the dialog
                            // receives no key for that index.
                            if (tags_list == null) {
                                TagEditDialogFragment.LOG.warn("newInstance - no OLD_TAGS_PREFIX found when transferring extras for i = " + index, null);
                            } else {
                                dialogArgs.putStringArrayList(key_str, tags_list);
                            }
                        }
                    }
                                        
                    tagEditDialogFragment.setArguments(dialogArgs);
                }
                
                // The tag must match the lookup in the restore branch above, or recreation would
                // show a duplicate dialog.
                tagEditDialogFragment.show(getSupportFragmentManager(), "TAG_DIALOG_FRAGMENT");
            } else {
                // The activity is not finished here, so it stays open with no dialog.
                logger.error("onCreate - getIntent().getExtras() returned null; skipping creating TagEditDialogFragment", null);
                CrashReporter.reportException(new Throwable("TagEditActivity - getIntent().getExtras() returned null"));
            }
        }
    }
    
    
    @Override
    public Dialog buildDialog(int id) {
        Dialog res = null;

        switch (id) {
            case 1:
                AlertDialog.Builder b = new AlertDialog.Builder(this);
                res = b.setMessage(R.string.tag_edit_discard_conf)
                        .setTitle(R.string.discard_tag_prompt)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Result code 1001 with no data tells the caller the edits were
                                // discarded before the activity closes.
                                TagEditActivity.this.setResult(1001, null);
                                dialog.dismiss();
                                TagEditActivity.this.finish();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel only closes the prompt, so tag editing continues.
                                dialog.dismiss();
                            }
                        })
                        .create();
                break;
            default:
                res = super.buildDialog(id);
                break;
        }

        return res;
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    public String getGAName() {
        return "TagEditActivity";
    }
}
