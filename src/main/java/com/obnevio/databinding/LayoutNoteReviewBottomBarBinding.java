package com.obnevio.databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.obnevio.R;

/**
 * Binding of layout layout_note_review_bottom_bar, as the data binding compiler makes it: one field a view with an id the callers use.
 */
public abstract class LayoutNoteReviewBottomBarBinding extends ViewDataBinding {
    @NonNull
    public final TextView actionList;

    @NonNull
    public final TextView actionPrevious;

    @NonNull
    public final TextView actionIndexText;

    @NonNull
    public final TextView actionNext;

    @NonNull
    public final TextView actionEdit;

    protected LayoutNoteReviewBottomBarBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView actionList, TextView actionPrevious, TextView actionIndexText, TextView actionNext, TextView actionEdit) {
        super(_bindingComponent, _root, _localFieldCount);
        this.actionList = actionList;
        this.actionPrevious = actionPrevious;
        this.actionIndexText = actionIndexText;
        this.actionNext = actionNext;
        this.actionEdit = actionEdit;
    }

    @NonNull
    public static LayoutNoteReviewBottomBarBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutNoteReviewBottomBarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root) {
        return inflate(inflater, root, root != null);
    }

    @NonNull
    public static LayoutNoteReviewBottomBarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<LayoutNoteReviewBottomBarBinding>inflateInternal(inflater, R.layout.layout_note_review_bottom_bar, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static LayoutNoteReviewBottomBarBinding bind(@NonNull View view) {
        return (LayoutNoteReviewBottomBarBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.layout_note_review_bottom_bar);
    }
}
