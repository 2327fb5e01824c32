/*
 * Supplies one NotebookListPageFragment page to a state pager, configured by page mode, list mode,
 * a header flag and an origin flag. Page mode 3 carries the search query as a filter, while other
 * modes set a page title instead.
 */
package com.evernote.ui.notebook;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.evernote.adapter.EvernoteFragmentStatePagerAdapter;
import com.obnevio.R;

import logging2.Logger2;

public class NotebookPagerAdapter extends EvernoteFragmentStatePagerAdapter {

    static {
        Logger2.forTag("NotebookPagerAdapter");
    }

    private boolean fromNrSettings;
    private String filter;
    private int listMode;
    private String pageTitle;
    private int pageMode;
    private boolean showHeader;

    public NotebookPagerAdapter(FragmentManager fm, NotebookFragment parentFragment, int pageMode, String query, int listMode, boolean inShowHeader, boolean inFromNrSettings) {
        super(fm);

        this.listMode = listMode;
        this.pageMode = pageMode;
        this.showHeader = inShowHeader;
        this.fromNrSettings = inFromNrSettings;

        // Page mode 3 shows search results filtered by the query
        if (pageMode == 3) {
            filter = query;
        } else {
            // In mode 3 pageTitle stays null, so getPageTitle returns null for search results.
            pageTitle = parentFragment.mActivity.getString(R.string.notebooks_all_caps);
        }
    }

    public NotebookListPageFragment getFragmentAt(int i) {
        return (NotebookListPageFragment) getFragment(i);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = new NotebookListPageFragment();
        Bundle args = new Bundle();
        // Every new page gets the same arguments regardless of position, because there is only one
        // page.
        args.putInt("1", pageMode);
        args.putInt("2", listMode);
        args.putBoolean("4", showHeader);
        args.putBoolean("extra_from_nr_settings", fromNrSettings);
        // Modes 1 and 2 need no extra argument. Any other mode passes the constructor and fails
        // only when the page is built. For example, mode 0 gets the notebooks title and then
        // throws here.
        switch (pageMode) {
			case 1:
			case 2:
				break;
			case 3:
				args.putString("3", filter);
				break;
			default:
				throw new RuntimeException("getItem - invalid mPageMode value");
        }

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        // The pager always has exactly one page.
        return 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The title is the same for every position and is null in search mode.
        return pageTitle;
    }
}
