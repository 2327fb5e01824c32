package com.obnevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.obnevio.R;

/**
 * Binding of layout dialog_everreccard_scan_timeout, as the data binding compiler makes it: one field a view with an id the callers use.
 */
public abstract class DialogEverreccardScanTimeoutBinding extends ViewDataBinding {
    @NonNull
    public final TextView btnExit;

    @NonNull
    public final TextView btnRetry;

    @NonNull
    public final TextView tvTitle;

    protected DialogEverreccardScanTimeoutBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView btnExit, TextView btnRetry, TextView tvTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnExit = btnExit;
        this.btnRetry = btnRetry;
        this.tvTitle = tvTitle;
    }

    @NonNull
    public static DialogEverreccardScanTimeoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<DialogEverreccardScanTimeoutBinding>inflateInternal(inflater, R.layout.dialog_everreccard_scan_timeout, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static DialogEverreccardScanTimeoutBinding bind(@NonNull View view) {
        return (DialogEverreccardScanTimeoutBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.dialog_everreccard_scan_timeout);
    }
}
