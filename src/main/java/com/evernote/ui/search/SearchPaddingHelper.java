/*
 * Centers the search list on wide layouts by giving it equal left and right padding worked out
 * from the window width. A static block reads the tablet flag and two dimensions once per process.
 * Each lifecycle hook passes the decor view width to updatePadding, which acts only for a
 * SearchActivity with a window, a list and a wide layout, and skips a width it has already
 * handled.
 */
package com.evernote.ui.search;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.evernote.Evernote;
import com.evernote.ui.SearchActivity;
import com.evernote.util.TabletUtils;
import com.obnevio.R;
import logging2.Logger2;

public class SearchPaddingHelper
{
    protected static final Logger2 LOG = Logger2.forTag(SearchPaddingHelper.class.getSimpleName());

    /**
     * These are set once in the static block. On non-tablets the two dimensions stay 0 and are
     * never read, because updatePadding returns early.
     */
    static boolean isWideLayout;
    static int maxListWidth;
    static int listMargin;

    private View listView;
    private Activity activity;
    /**
     * Starts at 0, so a first call made while the decor view still measures 0 wide is ignored as a
     * repeat.
     */
    private int lastWidth;

    static
    {
        try
        {
            Context context = Evernote.getAppContext();
            isWideLayout = TabletUtils.isTablet();
            if (isWideLayout)
            {
                maxListWidth = (int) context.getResources().getDimension(R.dimen.max_general_list_width);
                listMargin = (int) context.getResources().getDimension(R.dimen.snippet_listview_margin);
            }
        }
        catch (Exception e)
        {
            // On failure the fields keep whatever was assigned before the exception.
            LOG.error("dimension check failed", e);
        }
    }

    public SearchPaddingHelper(Activity activity, View view)
    {
        this.activity = activity;
        listView = view;
    }

    protected void updatePadding(int width)
    {
        if (!(activity instanceof SearchActivity))
        {
            return;
        }
        if (activity.getWindow() == null)
        {
            return;
        }
        final View listView = this.listView;
        if (listView == null || false == isWideLayout)
        {
            return;
        }

        /* Are we really re-doing this for the same width? */
        if (width == lastWidth)
        {
            return;
        }
        else
        {
            lastWidth = width;
        }

        final int paddingTop = listView.getPaddingTop();
        final int paddingBottom = listView.getPaddingBottom();
        int paddingLeftAndRight;

        // E.g. with maxListWidth 800, a width of 1200 gives (1200 - 800) / 2 = 200 on each side,
        // while a width of 700 uses listMargin.
        if (lastWidth <= maxListWidth)
        {
            paddingLeftAndRight = listMargin;
        }
        else
        {
            paddingLeftAndRight = (lastWidth - maxListWidth) / 2;
        }
        listView.setPadding(paddingLeftAndRight, paddingTop, paddingLeftAndRight, paddingBottom);

        // Makes the existing rows redraw after the padding change.
        if (listView instanceof ListView)
        {
            ((ListView) listView).invalidateViews();
        }
    }

    /**
     * All four hooks measure the same decor view width, so the owner can trigger a recheck from
     * any of these points.
     */
    public void onResume()
    {
        updatePadding(activity.getWindow().getDecorView().getWidth());
    }

    public void onStart()
    {
        updatePadding(this.activity.getWindow().getDecorView().getWidth());
    }

    public void onConfigurationChanged()
    {
        updatePadding(this.activity.getWindow().getDecorView().getWidth());
    }

    public void onGlobalLayout()
    {
        updatePadding(this.activity.getWindow().getDecorView().getWidth());
    }
}
