/*
 * Routes a search-result view intent to the right screen. With the custom VIEW action, a data
 * string that begins with "tag:" or "notebook:" reopens the same intent in the drawer note list.
 * Any other data string is treated as a note guid and sent with the user's query to the note
 * activity class that the feature flag provides. Any other intent falls back to the tablet note
 * list. Every branch finishes this activity, so it never stays on the back stack.
 */
package com.evernote.ui;

import android.content.Intent;
import android.os.Bundle;

import com.evernote.ui.phone.DrawerNoteListAloneActivity;
import com.evernote.ui.tablet.NoteListAloneActivity;
import com.evernote.util.UsageTracker;

import flags.FeatureFlags;
import logging2.Logger2;

public class GoogleSearchResultRedirectActivity extends EvernoteActivity {
    protected static final Logger2 logger = Logger2.forClass(GoogleSearchResultRedirectActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null && "com.evernote.intent.action.VIEW".equals(intent.getAction())) {
            //在搜索结果中打开笔记操作
            String noteGuidPath = intent.getDataString();
            // Clicking a tag or notebook name in the results reuses the incoming intent and its
            // data, so the note list can expand that tag or notebook.
            if (noteGuidPath.startsWith("tag:") || noteGuidPath.startsWith("notebook:")) {
                //可能是点击了标签或者笔记本的名称,进入相应的笔记列表页将其展开
                intent.setClass(this, DrawerNoteListAloneActivity.class);
                startActivity(intent);
                finish();
                return;
            }
            String key = intent.getExtras().getString("user_query");
            Intent intent1 = new Intent("com.obnevio.action.DUMMY_ACTION");
            intent1.putExtra("guid", noteGuidPath);

            intent1.setClass(this, FeatureFlags.NoteActivityProvider.getActivityClass());
            // The query gets a trailing "*", so a search for "meeting" reaches the note screen as
            // "meeting*".
            intent1.putExtra("EXTRA_KEY", key + "*");
            startActivity(intent1);
            finish();
        } else {
            logger.debug("EvernoteSearchActivity intent to fallback", null);
            intent.setClass(this, NoteListAloneActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        UsageTracker.getInstance().recordLoginEvent(getAccount());
    }
}
