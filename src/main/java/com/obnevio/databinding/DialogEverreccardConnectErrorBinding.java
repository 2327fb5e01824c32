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
 * Binding of layout dialog_everreccard_connect_error, as the data binding compiler makes it: one field a view with an id the callers use.
 */
public abstract class DialogEverreccardConnectErrorBinding extends ViewDataBinding {
    @NonNull
    public final TextView btnConfirm;

    @NonNull
    public final TextView tvErrorMessage;

    protected DialogEverreccardConnectErrorBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView btnConfirm, TextView tvErrorMessage) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnConfirm = btnConfirm;
        this.tvErrorMessage = tvErrorMessage;
    }

    @NonNull
    public static DialogEverreccardConnectErrorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<DialogEverreccardConnectErrorBinding>inflateInternal(inflater, R.layout.dialog_everreccard_connect_error, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static DialogEverreccardConnectErrorBinding bind(@NonNull View view) {
        return (DialogEverreccardConnectErrorBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.dialog_everreccard_connect_error);
    }
}
