/*
 * Connection failure screen: hosts RalveRixConnectFailFragment, tints the status bar each time it
 * is created, and returns false from isPinLockable.
 */
package com.obnevio.ralverix.activity;

import android.os.Bundle;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.util.StatusBarUtils;
import com.obnevio.R;
import com.obnevio.ralverix.connect.RalveRixConnectFailFragment;

/**
 * 链接失败页面
 */
public class RalveRixConnectFailActivity extends EvernoteFragmentActivity {

    /**
     * Hosts RalveRixConnectFailFragment on a page tinted with the yxcommon_day_ffffff color.
     */
    @Override
    public EvernoteFragment createFragment() {
        return new RalveRixConnectFailFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.yxcommon_day_ffffff));
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }
}
