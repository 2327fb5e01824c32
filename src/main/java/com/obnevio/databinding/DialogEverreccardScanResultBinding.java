package com.obnevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.obnevio.R;

/**
 * Binding of layout dialog_everreccard_scan_result, as the data binding compiler makes it: one field a view with an id the callers use.
 */
public abstract class DialogEverreccardScanResultBinding extends ViewDataBinding {
    @NonNull
    public final ImageView btnClose;

    @NonNull
    public final TextView btnConnect;

    @NonNull
    public final ProgressBar btnConnectProgress;

    @NonNull
    public final RecyclerView recyclerDevices;

    protected DialogEverreccardScanResultBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView btnClose, TextView btnConnect, ProgressBar btnConnectProgress, RecyclerView recyclerDevices) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnClose = btnClose;
        this.btnConnect = btnConnect;
        this.btnConnectProgress = btnConnectProgress;
        this.recyclerDevices = recyclerDevices;
    }

    @NonNull
    public static DialogEverreccardScanResultBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<DialogEverreccardScanResultBinding>inflateInternal(inflater, R.layout.dialog_everreccard_scan_result, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static DialogEverreccardScanResultBinding bind(@NonNull View view) {
        return (DialogEverreccardScanResultBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.dialog_everreccard_scan_result);
    }
}
