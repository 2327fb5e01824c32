package com.evernote.ui.datetimepicker.materialcalendarview;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obnevio.R;

import java.util.Calendar;

/**
 * The date page of the reminder picker: a month calendar that sets the day of the picker's calendar (the one shared
 * with the time page), and below it the picked time, which opens the time page.
 */
public class DatePageFragment extends Fragment {

    public interface OnDatePageListener {
        void showTimePage();

        void refreshTimePage();
    }

    private Calendar calendar;
    private OnDatePageListener listener;
    private CalendarView calendarView;
    private TextView timeView;

    /**
     * Takes the calendar the picker fills (a null one starts from now) and the listener of the page's changes.
     */
    public void setUpDate(Calendar calendar, OnDatePageListener listener) {
        this.calendar = calendar != null ? calendar : Calendar.getInstance();
        this.listener = listener;
        updateDate(true, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.date_page_fragment, container, false);
        calendarView = view.findViewById(R.id.date_page_calendar);
        timeView = view.findViewById(R.id.date_page_time);
        calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                if (calendar == null) {
                    return;
                }
                calendar.set(year, month, dayOfMonth);
                if (listener != null) {
                    listener.refreshTimePage();
                }
            }
        });
        timeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.showTimePage();
                }
            }
        });
        updateDate(true, true);
        return view;
    }

    /**
     * Shows the calendar's values again after the day (dateChanged) or the time (timeChanged) changed elsewhere.
     */
    public void updateDate(boolean dateChanged, boolean timeChanged) {
        if (calendar == null || calendarView == null) {
            return;
        }
        if (dateChanged) {
            calendarView.setDate(calendar.getTimeInMillis(), false, true);
        }
        if (timeChanged) {
            timeView.setText(DateFormat.getTimeFormat(requireContext()).format(calendar.getTime()));
        }
    }
}
