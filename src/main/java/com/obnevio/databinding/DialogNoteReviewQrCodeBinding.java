package com.obnevio.databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.obnevio.R;

/**
 * Binding of layout dialog_note_review_qr_code, as the data binding compiler makes it: one field a view with an id the callers use.
 */
public abstract class DialogNoteReviewQrCodeBinding extends ViewDataBinding {
    @NonNull
    public final TextView copyButton;

    @NonNull
    public final ImageView qrCodeImage;

    @NonNull
    public final TextView saveButton;

    protected DialogNoteReviewQrCodeBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView copyButton, ImageView qrCodeImage, TextView saveButton) {
        super(_bindingComponent, _root, _localFieldCount);
        this.copyButton = copyButton;
        this.qrCodeImage = qrCodeImage;
        this.saveButton = saveButton;
    }

    @NonNull
    public static DialogNoteReviewQrCodeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogNoteReviewQrCodeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root) {
        return inflate(inflater, root, root != null);
    }

    @NonNull
    public static DialogNoteReviewQrCodeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<DialogNoteReviewQrCodeBinding>inflateInternal(inflater, R.layout.dialog_note_review_qr_code, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static DialogNoteReviewQrCodeBinding bind(@NonNull View view) {
        return (DialogNoteReviewQrCodeBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.dialog_note_review_qr_code);
    }
}
