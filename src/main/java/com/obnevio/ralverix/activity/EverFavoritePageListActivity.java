/*
 * Hosts EverFavoritePageListFragment on a screen where isPinLockable returns false. When the
 * options menu opens, it reads the FavoriteInfo passed as the "FAVORITE_INFO" serializable intent
 * extra and reports a "more_click" event with that favorite's guid, then defers to the parent
 * handling.
 */
package com.obnevio.ralverix.activity;

import android.os.Bundle;
import android.view.Menu;

import androidx.annotation.Nullable;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.obnevio.ralverix.bean.FavoriteInfo;
import com.obnevio.ralverix.notebook.EverFavoritePageListFragment;
import com.obnevio.ralverix.util.FavoriteActions;

public class EverFavoritePageListActivity extends EvernoteFragmentActivity {

    @Override
    public EvernoteFragment createFragment() {
        return new EverFavoritePageListFragment();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onMenuOpened(int i, Menu menu) {
        if (menu != null) {
            Bundle extras = getIntent().getExtras();
            // With no extras, no such key, or a null stored value, nothing is tracked; the cast
            // expects the stored value to be a FavoriteInfo.
            if (extras != null && extras.containsKey("FAVORITE_INFO")) {
                FavoriteInfo info = (FavoriteInfo) extras.getSerializable("FAVORITE_INFO");
                if (info != null) {
                    FavoriteActions.INSTANCE.trackFavoriteList("more_click", info.getGuid());
                }
            }
        }
        return super.onMenuOpened(i, menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }
}
