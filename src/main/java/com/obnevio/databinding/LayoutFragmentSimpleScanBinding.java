package com.obnevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.evernote.android.multishotcamera.magic.ui.AutoFocusView;
import com.evernote.android.multishotcamera.magic.ui.SimpleSwapView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.obnevio.R;

/**
 * Binding of layout layout_fragment_simple_scan, as the data binding compiler makes it: one field a view with an id the callers use.
 */
public abstract class LayoutFragmentSimpleScanBinding extends ViewDataBinding {
    @NonNull
    public final AutoFocusView autoFocusView;

    @NonNull
    public final ImageView ivCancel;

    @NonNull
    public final FrameLayout rootContainer;

    @NonNull
    public final SimpleSwapView simpleSwapView;

    @NonNull
    public final TextView tvHintScan;

    protected LayoutFragmentSimpleScanBinding(Object _bindingComponent, View _root, int _localFieldCount, AutoFocusView autoFocusView, ImageView ivCancel, FrameLayout rootContainer, SimpleSwapView simpleSwapView, TextView tvHintScan) {
        super(_bindingComponent, _root, _localFieldCount);
        this.autoFocusView = autoFocusView;
        this.ivCancel = ivCancel;
        this.rootContainer = rootContainer;
        this.simpleSwapView = simpleSwapView;
        this.tvHintScan = tvHintScan;
    }

    @NonNull
    public static LayoutFragmentSimpleScanBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<LayoutFragmentSimpleScanBinding>inflateInternal(inflater, R.layout.layout_fragment_simple_scan, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static LayoutFragmentSimpleScanBinding bind(@NonNull View view) {
        return (LayoutFragmentSimpleScanBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.layout_fragment_simple_scan);
    }
}
