/*
 * Pager adapter whose page count and fragments come from a page type fixed at construction. Types
 * 1, 2 and 3 each show one fixed fragment. Type 0 takes its count from
 * PaymentUtils.getPaddingArray() and picks fragments by position.
 */
package com.obnevio.calrazo.ui;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.evernote.paymentNew.PaymentUtils;

public class CalraZoEntranceAdapter extends FragmentStatePagerAdapter {
    /**
     * Read on every getCount and getItem call, but never changed after construction.
     */
    private final int pageType;

    public CalraZoEntranceAdapter(@NonNull FragmentManager fragmentManager, int pageType) {
        super(fragmentManager);
        this.pageType = pageType;
    }

    @Override
    public int getCount() {
        // Only the 0 type pages; a padding array of length 4 gives 3 pages, length 1 gives
        // 0.
        return this.pageType == 0 ? PaymentUtils.getPaddingArray().length - 1 : 1;
    }

    @Override
    @NonNull
    public Fragment getItem(int position) {
        // A fixed type returns its fragment before position is looked at.
        if (this.pageType == 3) {
            return new CalraZoPlusEntranceFragment();
        }
        if (this.pageType == 1) {
            return new CalraZoEntranceFragment();
        }
        if (this.pageType == 2) {
            return new CalraZoProEntranceFragment();
        }
        // Reached only for type 0; with 3 pages, position 0 gives Plus, 1 gives Pro and 2 the
        // plain entrance fragment.
        if (position % getCount() == 0) {
            return new CalraZoPlusEntranceFragment();
        }
        if (position % getCount() == 1) {
            return new CalraZoProEntranceFragment();
        }
        return new CalraZoEntranceFragment();
    }
}
