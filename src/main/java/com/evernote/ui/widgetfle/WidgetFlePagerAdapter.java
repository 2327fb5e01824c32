/*
 * Supplies four pager pages, each a new WidgetFleFragment whose arguments carry its position under
 * VIEW_PAGER_POSITION; the fragment reads it in onCreate to choose its container, banner and
 * animation.
 */
package com.evernote.ui.widgetfle;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.evernote.adapter.EvernoteFragmentPagerAdapter;

class WidgetFlePagerAdapter extends EvernoteFragmentPagerAdapter {

    final WidgetFleActivity activity;

    WidgetFlePagerAdapter(WidgetFleActivity activity, FragmentManager fm) {
        super(fm);
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = new WidgetFleFragment();
        Bundle args = new Bundle();
        args.putInt("VIEW_PAGER_POSITION", position);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public int getCount() {
        return 4;
    }
}
