package com.evernote.ui.datetimepicker.materialcalendarview;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.evernote.Evernote;
import com.evernote.adapter.EvernoteFragmentPagerAdapter;
import com.obnevio.R;

/**
 * The two pages of the reminder picker: the date page at 0 and the time page at 1, titled for the tab strip.
 */
public class DateTimePagerAdapter extends EvernoteFragmentPagerAdapter {

    public DateTimePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return position == 0 ? new DatePageFragment() : new TimePageFragment();
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return Evernote.getAppContext().getString(position == 0 ? R.string.date_time_picker_date : R.string.date_time_picker_time);
    }
}
