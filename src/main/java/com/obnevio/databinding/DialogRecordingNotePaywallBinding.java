package com.obnevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.obnevio.R;

/**
 * Binding of layout dialog_recording_note_paywall, as the data binding compiler makes it: one field a view with an
 * id, in name order (DialogRecordingNotePaywallBindingImpl passes them so).
 */
public abstract class DialogRecordingNotePaywallBinding extends ViewDataBinding {
    @NonNull
    public final ImageView ivClose;

    @NonNull
    public final ImageView ivMainIcon;

    @NonNull
    public final ConstraintLayout operateLayout;

    @NonNull
    public final TextView tvExtraOperate;

    @NonNull
    public final TextView tvOperateTitle;

    @NonNull
    public final TextView tvSubTitle;

    @NonNull
    public final TextView tvTitle;

    protected DialogRecordingNotePaywallBinding(Object _bindingComponent, View _root, int _localFieldCount,
            ImageView ivClose, ImageView ivMainIcon, ConstraintLayout operateLayout, TextView tvExtraOperate,
            TextView tvOperateTitle, TextView tvSubTitle, TextView tvTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.ivClose = ivClose;
        this.ivMainIcon = ivMainIcon;
        this.operateLayout = operateLayout;
        this.tvExtraOperate = tvExtraOperate;
        this.tvOperateTitle = tvOperateTitle;
        this.tvSubTitle = tvSubTitle;
        this.tvTitle = tvTitle;
    }

    @NonNull
    public static DialogRecordingNotePaywallBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogRecordingNotePaywallBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<DialogRecordingNotePaywallBinding>inflateInternal(inflater, R.layout.dialog_recording_note_paywall, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static DialogRecordingNotePaywallBinding bind(@NonNull View view) {
        return (DialogRecordingNotePaywallBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.dialog_recording_note_paywall);
    }
}
