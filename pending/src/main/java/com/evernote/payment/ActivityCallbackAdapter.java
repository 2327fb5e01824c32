/*
 * Routes three unrelated listener callbacks to static handlers on the object it holds: a date-unit
 * pick goes to the task custom-repeat activity, a category expand toggle goes to the month list
 * adapter, and a window-insets pass goes to the new payment activity. Each callback casts the same
 * target to its own class, so an instance should only be registered for the listener whose class
 * matches the target.
 */
package com.evernote.payment;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.evernote.task.model.TaskCategoryInfo;
import com.evernote.task.ui.binder.TaskCategoryBinder;
import com.evernote.ui.datetimepicker.materialcalendarview.PickerView;
import com.obnevio.task.calendar.month.MonthListAdapter;
import com.obnevio.task.task.TaskCustomRepeatActivity;

public final class ActivityCallbackAdapter implements OnApplyWindowInsetsListener, TaskCategoryBinder.CategoryExpandListener, PickerView.OnSelectListener {
    public final Object $target;

    public ActivityCallbackAdapter(Object obj) {
        this.$target = obj;
    }

    @Override
    public void onSelect(View view, String str, int i) {
        TaskCustomRepeatActivity.onDateUnitSelected((TaskCustomRepeatActivity) this.$target, view, str, i);
    }

    @Override
    public void onExpandChanged(TaskCategoryInfo taskCategoryInfo, boolean z) {
        MonthListAdapter.onCategoryExpandChanged((MonthListAdapter) this.$target, taskCategoryInfo, z);
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        NewPaymentActivity.applyWindowInsets((NewPaymentActivity) this.$target, view, windowInsetsCompat);
        // The insets are handed back unchanged after the handler runs.
        return windowInsetsCompat;
    }
}
