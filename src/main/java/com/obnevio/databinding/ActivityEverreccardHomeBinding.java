package com.obnevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.obnevio.R;

/**
 * Binding of layout activity_everreccard_home, as the data binding compiler makes it: one field a view with an id the callers use.
 */
public abstract class ActivityEverreccardHomeBinding extends ViewDataBinding {
    @NonNull
    public final ImageView btnBack;

    @NonNull
    public final TextView btnFindDevice;

    @NonNull
    public final TextView tvBuyDevice;

    protected ActivityEverreccardHomeBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView btnBack, TextView btnFindDevice, TextView tvBuyDevice) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnBack = btnBack;
        this.btnFindDevice = btnFindDevice;
        this.tvBuyDevice = tvBuyDevice;
    }

    @NonNull
    public static ActivityEverreccardHomeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<ActivityEverreccardHomeBinding>inflateInternal(inflater, R.layout.activity_everreccard_home, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityEverreccardHomeBinding inflate(@NonNull LayoutInflater inflater) {
        return ViewDataBinding.<ActivityEverreccardHomeBinding>inflateInternal(inflater, R.layout.activity_everreccard_home, null, false, DataBindingUtil.getDefaultComponent());
    }

    public static ActivityEverreccardHomeBinding bind(@NonNull View view) {
        return (ActivityEverreccardHomeBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.activity_everreccard_home);
    }
}
