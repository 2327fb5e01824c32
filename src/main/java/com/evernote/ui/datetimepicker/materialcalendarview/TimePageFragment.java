package com.evernote.ui.datetimepicker.materialcalendarview;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obnevio.R;

import java.util.Calendar;

/**
 * The time page of the reminder picker: hour and minute wheels (with am/pm in 12-hour style) that set the time of the
 * picker's calendar (the one shared with the date page), and above them the picked date, which opens the date page.
 */
public class TimePageFragment extends Fragment {

    public interface OnTimePageListener {
        void showDatePage();

        void refreshDatePage();
    }

    private Calendar calendar;
    private OnTimePageListener listener;
    private HourPickView hourPickView;
    private TextView dateView;

    /**
     * Takes the calendar the picker fills (a null one starts from now) and the listener of the page's changes.
     */
    public void setUpTime(Calendar calendar, OnTimePageListener listener) {
        this.calendar = calendar != null ? calendar : Calendar.getInstance();
        this.listener = listener;
        updateTime(true, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.time_page_fragment, container, false);
        hourPickView = view.findViewById(R.id.time_page_picker);
        dateView = view.findViewById(R.id.time_page_date);
        hourPickView.setHourStyle(DateFormat.is24HourFormat(requireContext()) ? 1 : 0);
        hourPickView.setOnSelectListener(new HourPickView.OnTimeSelectListener() {
            @Override
            public void onSelect(int am, int hour, int minute) {
                if (calendar == null) {
                    return;
                }
                if (hourPickView.getHourStyle() == 1) {
                    calendar.set(Calendar.HOUR_OF_DAY, hour);
                } else {
                    calendar.set(Calendar.AM_PM, am);
                    calendar.set(Calendar.HOUR, hour % 12);
                }
                calendar.set(Calendar.MINUTE, minute);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                if (listener != null) {
                    listener.refreshDatePage();
                }
            }
        });
        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.showDatePage();
                }
            }
        });
        updateTime(true, true);
        return view;
    }

    /**
     * Shows the calendar's values again after the day (dateChanged) or the time (timeChanged) changed elsewhere.
     */
    public void updateTime(boolean dateChanged, boolean timeChanged) {
        if (calendar == null || hourPickView == null) {
            return;
        }
        if (dateChanged) {
            dateView.setText(DateFormat.getMediumDateFormat(requireContext()).format(calendar.getTime()));
        }
        if (timeChanged) {
            hourPickView.setTimeFromCalendar(calendar);
        }
    }
}
