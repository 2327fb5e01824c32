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
 * Binding of layout dialog_note_review_notification_dialog, as the data binding compiler makes it: one field a view with an id the callers use.
 */
public abstract class DialogNoteReviewNotificationDialogBinding extends ViewDataBinding {
    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView contentText;

    @NonNull
    public final TextView cancelButton;

    @NonNull
    public final View verticalDividingLine;

    @NonNull
    public final TextView goSettingButton;

    protected DialogNoteReviewNotificationDialogBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView titleText, TextView contentText, TextView cancelButton, View verticalDividingLine, TextView goSettingButton) {
        super(_bindingComponent, _root, _localFieldCount);
        this.titleText = titleText;
        this.contentText = contentText;
        this.cancelButton = cancelButton;
        this.verticalDividingLine = verticalDividingLine;
        this.goSettingButton = goSettingButton;
    }

    @NonNull
    public static DialogNoteReviewNotificationDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogNoteReviewNotificationDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root) {
        return inflate(inflater, root, root != null);
    }

    @NonNull
    public static DialogNoteReviewNotificationDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<DialogNoteReviewNotificationDialogBinding>inflateInternal(inflater, R.layout.dialog_note_review_notification_dialog, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static DialogNoteReviewNotificationDialogBinding bind(@NonNull View view) {
        return (DialogNoteReviewNotificationDialogBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.dialog_note_review_notification_dialog);
    }
}
