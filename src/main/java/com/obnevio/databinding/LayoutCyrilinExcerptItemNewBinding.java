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
 * Binding of layout layout_cyrilin_excerpt_item_new, as the data binding compiler makes it: one field a view with an id the callers use.
 */
public abstract class LayoutCyrilinExcerptItemNewBinding extends ViewDataBinding {
    @NonNull
    public final TextView tvExcerptName;

    protected LayoutCyrilinExcerptItemNewBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView tvExcerptName) {
        super(_bindingComponent, _root, _localFieldCount);
        this.tvExcerptName = tvExcerptName;
    }

    @NonNull
    public static LayoutCyrilinExcerptItemNewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<LayoutCyrilinExcerptItemNewBinding>inflateInternal(inflater, R.layout.layout_cyrilin_excerpt_item_new, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static LayoutCyrilinExcerptItemNewBinding bind(@NonNull View view) {
        return (LayoutCyrilinExcerptItemNewBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.layout_cyrilin_excerpt_item_new);
    }
}
