package com.obnevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import com.obnevio.noteReview.ui.PickerViewV2;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.obnevio.R;

/**
 * Binding of layout dialog_note_review_set_picker, as the data binding compiler makes it: one field a view with an id the callers use.
 */
public abstract class DialogNoteReviewSetPickerBinding extends ViewDataBinding {
    @NonNull
    public final ImageView closeButton;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView doneButton;

    @NonNull
    public final PickerViewV2 pickerView;

    protected DialogNoteReviewSetPickerBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView closeButton, TextView titleText, TextView doneButton, PickerViewV2 pickerView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.closeButton = closeButton;
        this.titleText = titleText;
        this.doneButton = doneButton;
        this.pickerView = pickerView;
    }

    @NonNull
    public static DialogNoteReviewSetPickerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogNoteReviewSetPickerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<DialogNoteReviewSetPickerBinding>inflateInternal(inflater, R.layout.dialog_note_review_set_picker, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static DialogNoteReviewSetPickerBinding bind(@NonNull View view) {
        return (DialogNoteReviewSetPickerBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.dialog_note_review_set_picker);
    }
}
