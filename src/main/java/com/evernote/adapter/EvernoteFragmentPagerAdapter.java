package com.evernote.adapter;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.lang.ref.WeakReference;

/**
 * A FragmentPagerAdapter that remembers (weakly) the fragment it made or found for each position, so the pager's
 * owner can reach a page's fragment, and tells a listener when a page's fragment is instantiated, when the data set
 * changes and when the pager has finished an update (its pages are then ready to be used).
 */
public abstract class EvernoteFragmentPagerAdapter extends FragmentPagerAdapter {

    /**
     * Follows the pager's updates of the pages.
     */
    public interface PageChangeListener {

        void onItemInstantiated(int position, Fragment fragment);

        void onDataSetChanged();

        void onPageReady();
    }

    private final SparseArray<WeakReference<Fragment>> fragments = new SparseArray<>();
    private PageChangeListener pageReadyListener;

    public EvernoteFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setPageReadyListener(@Nullable PageChangeListener listener) {
        pageReadyListener = listener;
    }

    /**
     * The fragment of this position when the pager has made it and it is still held, else null.
     */
    @Nullable
    public Fragment getExistingFragment(int position) {
        WeakReference<Fragment> reference = fragments.get(position);
        return reference == null ? null : reference.get();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, new WeakReference<>(fragment));
        if (pageReadyListener != null) {
            pageReadyListener.onItemInstantiated(position, fragment);
        }
        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (pageReadyListener != null) {
            pageReadyListener.onDataSetChanged();
        }
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        super.finishUpdate(container);
        if (pageReadyListener != null) {
            pageReadyListener.onPageReady();
        }
    }
}
