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
 * Binding of layout layout_fragment_cyrilin_entrance_excerpt_new, as the data binding compiler makes it: one field a view with an id the callers use.
 */
public abstract class LayoutFragmentCyrilinEntranceExcerptNewBinding extends ViewDataBinding {
    @NonNull
    public final TextView nameOrIsbnText;

    @NonNull
    public final View scanBarCodeLayout;

    @NonNull
    public final View simplyLayout;

    @NonNull
    public final View toolbar;

    protected LayoutFragmentCyrilinEntranceExcerptNewBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView nameOrIsbnText, View scanBarCodeLayout, View simplyLayout, View toolbar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.nameOrIsbnText = nameOrIsbnText;
        this.scanBarCodeLayout = scanBarCodeLayout;
        this.simplyLayout = simplyLayout;
        this.toolbar = toolbar;
    }

    @NonNull
    public static LayoutFragmentCyrilinEntranceExcerptNewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<LayoutFragmentCyrilinEntranceExcerptNewBinding>inflateInternal(inflater, R.layout.layout_fragment_cyrilin_entrance_excerpt_new, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static LayoutFragmentCyrilinEntranceExcerptNewBinding bind(@NonNull View view) {
        return (LayoutFragmentCyrilinEntranceExcerptNewBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.layout_fragment_cyrilin_entrance_excerpt_new);
    }
}
