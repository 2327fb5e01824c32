package com.evernote.task.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.evernote.task.ui.fragment.TaskDetailFragment;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;

/**
 * 任务卡片宿主activity
 */

public class TaskDetailActivity extends EvernoteFragmentActivity{

    @Override
    public EvernoteFragment createFragment() {
        return new TaskDetailFragment();
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        //handle the new intent
        if (mMainFragment != null) {
            Bundle extras = intent.getExtras();
            Bundle provideExtra = provideExtraFragmentArgs();
            //only just override child fragment's arguments
            if(extras != null && provideExtra != null){
                // Copy before merging so the bundle read from the intent stays unchanged; putAll
                // lets the provided fragment args replace intent extras with the same key.
                extras = (Bundle) extras.clone();
                extras.putAll(provideExtra);
            }
            // If either bundle is null, the other one is used unmerged; both may be null.
            mMainFragment.setArguments(extras != null ? extras : provideExtra);
            mMainFragment.refreshForAccountChange();
        }

    }

}
