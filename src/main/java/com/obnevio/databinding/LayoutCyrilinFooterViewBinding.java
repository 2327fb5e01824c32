package com.obnevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.obnevio.R;

/**
 * Binding of layout layout_cyrilin_footer_view, as the data binding compiler makes it: one field a view with an id the callers use.
 */
public abstract class LayoutCyrilinFooterViewBinding extends ViewDataBinding {
    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final TextView tipText;

    protected LayoutCyrilinFooterViewBinding(Object _bindingComponent, View _root, int _localFieldCount, ProgressBar progressBar, TextView tipText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.progressBar = progressBar;
        this.tipText = tipText;
    }

    @NonNull
    public static LayoutCyrilinFooterViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<LayoutCyrilinFooterViewBinding>inflateInternal(inflater, R.layout.layout_cyrilin_footer_view, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static LayoutCyrilinFooterViewBinding bind(@NonNull View view) {
        return (LayoutCyrilinFooterViewBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.layout_cyrilin_footer_view);
    }
}
