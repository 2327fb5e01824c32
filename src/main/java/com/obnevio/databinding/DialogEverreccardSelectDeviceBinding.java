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
 * Binding of layout dialog_everreccard_select_device, as the data binding compiler makes it: one field a view with an id the callers use.
 */
public abstract class DialogEverreccardSelectDeviceBinding extends ViewDataBinding {
    @NonNull
    public final TextView optionDevice;

    @NonNull
    public final TextView optionPhone;

    protected DialogEverreccardSelectDeviceBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView optionDevice, TextView optionPhone) {
        super(_bindingComponent, _root, _localFieldCount);
        this.optionDevice = optionDevice;
        this.optionPhone = optionPhone;
    }

    @NonNull
    public static DialogEverreccardSelectDeviceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<DialogEverreccardSelectDeviceBinding>inflateInternal(inflater, R.layout.dialog_everreccard_select_device, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static DialogEverreccardSelectDeviceBinding bind(@NonNull View view) {
        return (DialogEverreccardSelectDeviceBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.dialog_everreccard_select_device);
    }
}
