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
 * Binding of layout dialog_everreccard_connect_success, as the data binding compiler makes it: one field a view with an id the callers use.
 */
public abstract class DialogEverreccardConnectSuccessBinding extends ViewDataBinding {
    @NonNull
    public final TextView btnConfirm;

    @NonNull
    public final TextView tvLearnRed;

    protected DialogEverreccardConnectSuccessBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView btnConfirm, TextView tvLearnRed) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnConfirm = btnConfirm;
        this.tvLearnRed = tvLearnRed;
    }

    @NonNull
    public static DialogEverreccardConnectSuccessBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<DialogEverreccardConnectSuccessBinding>inflateInternal(inflater, R.layout.dialog_everreccard_connect_success, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static DialogEverreccardConnectSuccessBinding bind(@NonNull View view) {
        return (DialogEverreccardConnectSuccessBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.dialog_everreccard_connect_success);
    }
}
