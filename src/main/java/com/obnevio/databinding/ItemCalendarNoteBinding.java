package com.obnevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.obnevio.R;

/**
 * View binding of layout item_calendar_note, as the view binding generator makes it.
 */
public final class ItemCalendarNoteBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView tvNoteSummary;

    @NonNull
    public final TextView tvNoteTitle;

    private ItemCalendarNoteBinding(@NonNull LinearLayout rootView, @NonNull TextView tvNoteSummary, @NonNull TextView tvNoteTitle) {
        this.rootView = rootView;
        this.tvNoteSummary = tvNoteSummary;
        this.tvNoteTitle = tvNoteTitle;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemCalendarNoteBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemCalendarNoteBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_calendar_note, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Throws NullPointerException naming the first view the layout lacks.
     */
    @NonNull
    public static ItemCalendarNoteBinding bind(@NonNull View rootView) {
        TextView tvNoteSummary = rootView.findViewById(R.id.tv_note_summary);
        if (tvNoteSummary == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.tv_note_summary));
        }
        TextView tvNoteTitle = rootView.findViewById(R.id.tv_note_title);
        if (tvNoteTitle == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.tv_note_title));
        }
        return new ItemCalendarNoteBinding((LinearLayout) rootView, tvNoteSummary, tvNoteTitle);
    }
}
