package com.obnevio.databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.obnevio.R;

/**
 * Binding of layout fragment_note_review, as the data binding compiler makes it: one field a view with an id the callers use.
 */
public abstract class FragmentNoteReviewBinding extends ViewDataBinding {
    @NonNull
    public final CardView cardView;

    @NonNull
    public final LinearLayout headerContainer;

    @NonNull
    public final TextView titleView;

    @NonNull
    public final TextView createTimeView;

    @NonNull
    public final FrameLayout fragmentContainer;

    @NonNull
    public final LinearLayout deleteContainer;

    protected FragmentNoteReviewBinding(Object _bindingComponent, View _root, int _localFieldCount, CardView cardView, LinearLayout headerContainer, TextView titleView, TextView createTimeView, FrameLayout fragmentContainer, LinearLayout deleteContainer) {
        super(_bindingComponent, _root, _localFieldCount);
        this.cardView = cardView;
        this.headerContainer = headerContainer;
        this.titleView = titleView;
        this.createTimeView = createTimeView;
        this.fragmentContainer = fragmentContainer;
        this.deleteContainer = deleteContainer;
    }

    @NonNull
    public static FragmentNoteReviewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentNoteReviewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root) {
        return inflate(inflater, root, root != null);
    }

    @NonNull
    public static FragmentNoteReviewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<FragmentNoteReviewBinding>inflateInternal(inflater, R.layout.fragment_note_review, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentNoteReviewBinding bind(@NonNull View view) {
        return (FragmentNoteReviewBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.fragment_note_review);
    }
}
