/*
 * Hosts a RangedViewPager whose pages come from the subclass's createPagerAdapter, and tracks the
 * selected page index in mPosition. mPosition changes through setPosition from outside and through
 * the pager's page-selected callback; the generated state saver saves it and restores it through
 * setPosition. onRefresh and resetAuthState forward to the page at that index, but only when it
 * exists and implements the matching interface.
 */
package com.evernote.ui;

import android.os.Bundle;
import android.support.v4.view.RangedViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.evernote.adapter.EvernoteFragmentPagerAdapter;
import com.evernote.android.state.State;
import com.evernote.ui.landing.BaseAuthFragment;
import com.obnevio.R;

/**
 * A {@link Fragment} which contains multiple fragments in a pager.
 */
public abstract class StateFragment extends BaseAuthFragment {

    /**
     * A restore can call setPosition before onCreateView, while viewPager is still null;
     * onCreateView then applies the stored index.
     */
    @State
    private int mPosition;

    private RangedViewPager viewPager;
    private EvernoteFragmentPagerAdapter pagerAdapter;

    private EvernoteFragmentPagerAdapter.PageChangeListener pageListener;

    /**
     * The listener is kept so that onCreateView can hand it to the adapter it creates, even when
     * it was set before the view existed.
     */
    public void setPageListener(EvernoteFragmentPagerAdapter.PageChangeListener pageListener) {
        if (pagerAdapter != null) {
            pagerAdapter.setPageReadyListener(pageListener);
        }
        this.pageListener = pageListener;
    }

    public void setPosition(int position) {
        BaseAuthFragment.logger.debug("setPosition(): " + position, null);
        this.mPosition = position;

        if (viewPager != null) {
            // false jumps to the page without the smooth scroll animation.
            viewPager.setCurrentItem(position, false);
        }
    }

    public int getPosition() {
        return this.mPosition;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {

        // Define the view
        viewPager = (RangedViewPager) inflater.inflate(R.layout.state_fragment_layout, container, false);
        pagerAdapter = createPagerAdapter();

        // Update the page listener for newly added fragments
        setPageListener(pageListener);

        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int position, final float positionOffset,
                                       final int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {
                // The selected index is recorded first, so onRefresh and resetAuthState act on the
                // page now showing.
                mPosition = position;
                final Fragment page = getFragment(position);
                if (page instanceof RefreshCallback) {
                    ((RefreshCallback) page).onRefresh();
                }
            }

            @Override
            public void onPageScrollStateChanged(final int state) {

            }
        });

        super.onCreateView(inflater, container, savedInstanceState);
        // Reapplies the stored index after the pager is rebuilt, so a restored or preset position
        // takes effect.
        viewPager.setCurrentItem(mPosition);
        return viewPager;
    }

    /**
     * Refresh the currently displayed page.
     */
    @Override
    public void onRefresh() {
        final Fragment fragment = getFragment(mPosition);
        if (fragment instanceof RefreshCallback) {
            ((RefreshCallback) fragment).onRefresh();
        }
    }

    @Override
    public void resetAuthState() {
        final Fragment fragment = getFragment(mPosition);
        if (fragment instanceof BaseAuthFragment) {
            ((BaseAuthFragment)fragment).resetAuthState();
        }
    }

    public abstract  EvernoteFragmentPagerAdapter createPagerAdapter();

    @Override
    public int getDialogId() {
        return 0;
    }

    /**
     * Returns null before onCreateView or when the adapter has no existing fragment at pos.
     */
    public Fragment getFragment(int pos) {
        if (pagerAdapter != null) {
            return pagerAdapter.getExistingFragment(pos);
        }

        return null;
    }
}
