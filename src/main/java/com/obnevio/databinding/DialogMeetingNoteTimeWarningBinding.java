package com.obnevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.obnevio.R;

/**
 * Binding of layout dialog_meeting_note_time_warning, as the data binding compiler makes it: one field a view with an
 * id (DialogMeetingNoteTimeWarningBindingImpl passes them in this order).
 */
public abstract class DialogMeetingNoteTimeWarningBinding extends ViewDataBinding {
    @NonNull
    public final FrameLayout frameContinue;

    @NonNull
    public final ConstraintLayout menuContainer;

    @NonNull
    public final TextView tvContinue;

    @NonNull
    public final TextView tvDesc;

    @NonNull
    public final TextView tvPurchaseTime;

    @NonNull
    public final TextView tvTitle;

    @NonNull
    public final TextView tvUpgrade;

    @NonNull
    public final View viewIndicator;

    protected DialogMeetingNoteTimeWarningBinding(Object _bindingComponent, View _root, int _localFieldCount,
            FrameLayout frameContinue, ConstraintLayout menuContainer, TextView tvContinue, TextView tvDesc,
            TextView tvPurchaseTime, TextView tvTitle, TextView tvUpgrade, View viewIndicator) {
        super(_bindingComponent, _root, _localFieldCount);
        this.frameContinue = frameContinue;
        this.menuContainer = menuContainer;
        this.tvContinue = tvContinue;
        this.tvDesc = tvDesc;
        this.tvPurchaseTime = tvPurchaseTime;
        this.tvTitle = tvTitle;
        this.tvUpgrade = tvUpgrade;
        this.viewIndicator = viewIndicator;
    }

    @NonNull
    public static DialogMeetingNoteTimeWarningBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogMeetingNoteTimeWarningBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<DialogMeetingNoteTimeWarningBinding>inflateInternal(inflater, R.layout.dialog_meeting_note_time_warning, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static DialogMeetingNoteTimeWarningBinding bind(@NonNull View view) {
        return (DialogMeetingNoteTimeWarningBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.dialog_meeting_note_time_warning);
    }
}
