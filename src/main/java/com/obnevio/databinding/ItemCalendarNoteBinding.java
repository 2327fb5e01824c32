package com.obnevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.obnevio.R;

/**
 * Binding of layout item_calendar_note, as the data binding compiler makes it: one field for each view with an id (tv_note_summary, tv_note_title).
 */
public abstract class ItemCalendarNoteBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.TextView tvNoteSummary;

    @NonNull
    public final android.widget.TextView tvNoteTitle;

    protected ItemCalendarNoteBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.TextView tvNoteSummary, android.widget.TextView tvNoteTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.tvNoteSummary = tvNoteSummary;
        this.tvNoteTitle = tvNoteTitle;
    }

    @NonNull
    public static ItemCalendarNoteBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<ItemCalendarNoteBinding>inflateInternal(inflater, R.layout.item_calendar_note, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ItemCalendarNoteBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ItemCalendarNoteBinding bind(@NonNull View view) {
        return (ItemCalendarNoteBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.item_calendar_note);
    }
}
