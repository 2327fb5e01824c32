package com.obnevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.obnevio.R;

/**
 * Binding of layout dialog_ever_marker_switch, as the data binding compiler makes it: one field a view with an id the callers use.
 */
public abstract class DialogCyriLinSwitchBinding extends ViewDataBinding {
    @NonNull
    public final ImageView closeButton;

    @NonNull
    public final TextView connectButton;

    @NonNull
    public final RecyclerView recyclerView;

    protected DialogCyriLinSwitchBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView closeButton, TextView connectButton, RecyclerView recyclerView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.closeButton = closeButton;
        this.connectButton = connectButton;
        this.recyclerView = recyclerView;
    }

    @NonNull
    public static DialogCyriLinSwitchBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<DialogCyriLinSwitchBinding>inflateInternal(inflater, R.layout.dialog_ever_marker_switch, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static DialogCyriLinSwitchBinding bind(@NonNull View view) {
        return (DialogCyriLinSwitchBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.dialog_ever_marker_switch);
    }
}
