/*
 * Notebook style picker that hosts RalveRixNotebookStyleFragment, tints the status bar, and sets
 * RESULT_OK whenever the user leaves with the back key, so the caller gets the same result code
 * however the screen was used.
 */
package com.obnevio.ralverix.activity;

import android.app.Activity;
import android.os.Bundle;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.util.StatusBarUtils;
import com.obnevio.R;
import com.obnevio.ralverix.connect.RalveRixConnectPresenter;
import com.obnevio.ralverix.notebook.RalveRixNotebookStyleFragment;

/**
 * 选择笔记本样式的页面
 */
public class RalveRixNotebookStyleActivity extends EvernoteFragmentActivity {


    @Override
    public EvernoteFragment createFragment() {
        return new RalveRixNotebookStyleFragment();
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.yxcommon_day_ffffff));
        // The shared presenter is requested with this activity, but the returned instance is not
        // kept.
        RalveRixConnectPresenter.getInstance(this);
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

}
