package com.obnevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.obnevio.R;

/**
 * Binding of layout activity_everreccard_device, as the data binding compiler makes it: one field a view with an id the callers use.
 */
public abstract class ActivityEverreccardDeviceBinding extends ViewDataBinding {
    @NonNull
    public final TextView btnConnect;

    @NonNull
    public final TextView btnDeviceInfo;

    @NonNull
    public final TextView btnStorage;

    @NonNull
    public final TextView btnUnbind;

    @NonNull
    public final ImageView ivStatusLoading;

    @NonNull
    public final ProgressBar storageProgress;

    @NonNull
    public final TextView tvBatteryLevel;

    @NonNull
    public final TextView tvBatteryPercent;

    @NonNull
    public final TextView tvConnectionStatus;

    @NonNull
    public final TextView tvDeviceName;

    @NonNull
    public final TextView tvFirmwareVersion;

    @NonNull
    public final TextView tvMacAddress;

    @NonNull
    public final TextView tvModel;

    @NonNull
    public final TextView tvStorageUsed;

    @NonNull
    public final TextView tvStorageValue;

    @NonNull
    public final View viewStatusDot;

    protected ActivityEverreccardDeviceBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView btnConnect, TextView btnDeviceInfo, TextView btnStorage, TextView btnUnbind, ImageView ivStatusLoading, ProgressBar storageProgress, TextView tvBatteryLevel, TextView tvBatteryPercent, TextView tvConnectionStatus, TextView tvDeviceName, TextView tvFirmwareVersion, TextView tvMacAddress, TextView tvModel, TextView tvStorageUsed, TextView tvStorageValue, View viewStatusDot) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnConnect = btnConnect;
        this.btnDeviceInfo = btnDeviceInfo;
        this.btnStorage = btnStorage;
        this.btnUnbind = btnUnbind;
        this.ivStatusLoading = ivStatusLoading;
        this.storageProgress = storageProgress;
        this.tvBatteryLevel = tvBatteryLevel;
        this.tvBatteryPercent = tvBatteryPercent;
        this.tvConnectionStatus = tvConnectionStatus;
        this.tvDeviceName = tvDeviceName;
        this.tvFirmwareVersion = tvFirmwareVersion;
        this.tvMacAddress = tvMacAddress;
        this.tvModel = tvModel;
        this.tvStorageUsed = tvStorageUsed;
        this.tvStorageValue = tvStorageValue;
        this.viewStatusDot = viewStatusDot;
    }

    @NonNull
    public static ActivityEverreccardDeviceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<ActivityEverreccardDeviceBinding>inflateInternal(inflater, R.layout.activity_everreccard_device, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityEverreccardDeviceBinding inflate(@NonNull LayoutInflater inflater) {
        return ViewDataBinding.<ActivityEverreccardDeviceBinding>inflateInternal(inflater, R.layout.activity_everreccard_device, null, false, DataBindingUtil.getDefaultComponent());
    }

    public static ActivityEverreccardDeviceBinding bind(@NonNull View view) {
        return (ActivityEverreccardDeviceBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.activity_everreccard_device);
    }
}
