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
 * Binding of layout activity_everreccard_scan, as the data binding compiler makes it: one field a view with an id the callers use.
 */
public abstract class ActivityEverreccardScanBinding extends ViewDataBinding {
    @NonNull
    public final ImageView backButton;

    @NonNull
    public final ImageView centerIcon;

    @NonNull
    public final ImageView closeButton;

    @NonNull
    public final View ring1;

    @NonNull
    public final View ring2;

    @NonNull
    public final View ring3;

    @NonNull
    public final View ring4;

    @NonNull
    public final TextView scanStatusText;

    protected ActivityEverreccardScanBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView backButton, ImageView centerIcon, ImageView closeButton, View ring1, View ring2, View ring3, View ring4, TextView scanStatusText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.backButton = backButton;
        this.centerIcon = centerIcon;
        this.closeButton = closeButton;
        this.ring1 = ring1;
        this.ring2 = ring2;
        this.ring3 = ring3;
        this.ring4 = ring4;
        this.scanStatusText = scanStatusText;
    }

    @NonNull
    public static ActivityEverreccardScanBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<ActivityEverreccardScanBinding>inflateInternal(inflater, R.layout.activity_everreccard_scan, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityEverreccardScanBinding inflate(@NonNull LayoutInflater inflater) {
        return ViewDataBinding.<ActivityEverreccardScanBinding>inflateInternal(inflater, R.layout.activity_everreccard_scan, null, false, DataBindingUtil.getDefaultComponent());
    }

    public static ActivityEverreccardScanBinding bind(@NonNull View view) {
        return (ActivityEverreccardScanBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.activity_everreccard_scan);
    }
}
