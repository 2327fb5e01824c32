package com.obnevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.obnevio.R;

/**
 * Binding of layout item_everreccard_scan_loading, as the data binding compiler makes it: one field a view with an id the callers use.
 */
public abstract class ItemEverreccardScanLoadingBinding extends ViewDataBinding {
    protected ItemEverreccardScanLoadingBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    @NonNull
    public static ItemEverreccardScanLoadingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<ItemEverreccardScanLoadingBinding>inflateInternal(inflater, R.layout.item_everreccard_scan_loading, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static ItemEverreccardScanLoadingBinding bind(@NonNull View view) {
        return (ItemEverreccardScanLoadingBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.item_everreccard_scan_loading);
    }
}
