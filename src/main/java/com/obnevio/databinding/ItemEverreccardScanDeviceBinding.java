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
 * Binding of layout item_everreccard_scan_device, as the data binding compiler makes it: one field a view with an id the callers use.
 */
public abstract class ItemEverreccardScanDeviceBinding extends ViewDataBinding {
    @NonNull
    public final TextView macAddress;

    @NonNull
    public final TextView recentTag;

    @NonNull
    public final View selectedStroke;

    @NonNull
    public final TextView tvDeviceName;

    protected ItemEverreccardScanDeviceBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView macAddress, TextView recentTag, View selectedStroke, TextView tvDeviceName) {
        super(_bindingComponent, _root, _localFieldCount);
        this.macAddress = macAddress;
        this.recentTag = recentTag;
        this.selectedStroke = selectedStroke;
        this.tvDeviceName = tvDeviceName;
    }

    @NonNull
    public static ItemEverreccardScanDeviceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<ItemEverreccardScanDeviceBinding>inflateInternal(inflater, R.layout.item_everreccard_scan_device, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static ItemEverreccardScanDeviceBinding bind(@NonNull View view) {
        return (ItemEverreccardScanDeviceBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.item_everreccard_scan_device);
    }
}
