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
 * Binding of layout fragment_select_qrcode, as the data binding compiler makes it: one field for each view with an id (fl_add_qrcode, fl_cancel_qrcode, fl_selected_qrcode_selected, fl_unselect_qrcode_selected, iv_qrcode).
 */
public abstract class FragmentSelectQrcodeBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.FrameLayout flAddQrcode;

    @NonNull
    public final android.widget.FrameLayout flCancelQrcode;

    @NonNull
    public final android.widget.FrameLayout flSelectedQrcodeSelected;

    @NonNull
    public final android.widget.FrameLayout flUnselectQrcodeSelected;

    @NonNull
    public final android.widget.ImageView ivQrcode;

    protected FragmentSelectQrcodeBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.FrameLayout flAddQrcode, android.widget.FrameLayout flCancelQrcode, android.widget.FrameLayout flSelectedQrcodeSelected, android.widget.FrameLayout flUnselectQrcodeSelected, android.widget.ImageView ivQrcode) {
        super(_bindingComponent, _root, _localFieldCount);
        this.flAddQrcode = flAddQrcode;
        this.flCancelQrcode = flCancelQrcode;
        this.flSelectedQrcodeSelected = flSelectedQrcodeSelected;
        this.flUnselectQrcodeSelected = flUnselectQrcodeSelected;
        this.ivQrcode = ivQrcode;
    }

    @NonNull
    public static FragmentSelectQrcodeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<FragmentSelectQrcodeBinding>inflateInternal(inflater, R.layout.fragment_select_qrcode, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentSelectQrcodeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FragmentSelectQrcodeBinding bind(@NonNull View view) {
        return (FragmentSelectQrcodeBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.fragment_select_qrcode);
    }
}
