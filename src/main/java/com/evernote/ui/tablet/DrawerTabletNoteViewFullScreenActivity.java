package com.evernote.ui.tablet;

import android.os.Bundle;
import android.view.WindowManager;

import com.evernote.ui.phone.DrawerNoteViewActivity;
import com.obnevio.R;

/**
 * The note viewer on a tablet when the note was opened from the full-screen editor: the tablet
 * drawer shell, with the window kept full screen (no status bar), as the editor it replaces was.
 */
public class DrawerTabletNoteViewFullScreenActivity extends DrawerNoteViewActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_shell_drawer_tablet;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }

    @Override
    public String getGAName() {
        return "DrawerTabletNoteViewFullScreenActivity";
    }
}
