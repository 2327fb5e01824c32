package com.obnevio.databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.obnevio.R;

/**
 * Binding of layout fragment_note_review_complete, as the data binding compiler makes it: one field a view with an id the callers use.
 */
public abstract class FragmentNoteReviewCompleteBinding extends ViewDataBinding {
    @NonNull
    public final ImageView bannerImage;

    @NonNull
    public final ImageView frontImage;

    protected FragmentNoteReviewCompleteBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView bannerImage, ImageView frontImage) {
        super(_bindingComponent, _root, _localFieldCount);
        this.bannerImage = bannerImage;
        this.frontImage = frontImage;
    }

    @NonNull
    public static FragmentNoteReviewCompleteBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentNoteReviewCompleteBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root) {
        return inflate(inflater, root, root != null);
    }

    @NonNull
    public static FragmentNoteReviewCompleteBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<FragmentNoteReviewCompleteBinding>inflateInternal(inflater, R.layout.fragment_note_review_complete, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentNoteReviewCompleteBinding bind(@NonNull View view) {
        return (FragmentNoteReviewCompleteBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.fragment_note_review_complete);
    }
}
