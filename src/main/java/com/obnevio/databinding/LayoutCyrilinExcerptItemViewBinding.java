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
 * Binding of layout layout_cyrilin_excerpt_item_view, as the data binding compiler makes it: one field a view with an id the callers use.
 */
public abstract class LayoutCyrilinExcerptItemViewBinding extends ViewDataBinding {
    @NonNull
    public final ImageView ivExcerptCover;

    @NonNull
    public final ImageView ivInMarker;

    @NonNull
    public final TextView tvExcerptName;

    protected LayoutCyrilinExcerptItemViewBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView ivExcerptCover, ImageView ivInMarker, TextView tvExcerptName) {
        super(_bindingComponent, _root, _localFieldCount);
        this.ivExcerptCover = ivExcerptCover;
        this.ivInMarker = ivInMarker;
        this.tvExcerptName = tvExcerptName;
    }

    @NonNull
    public static LayoutCyrilinExcerptItemViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<LayoutCyrilinExcerptItemViewBinding>inflateInternal(inflater, R.layout.layout_cyrilin_excerpt_item_view, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static LayoutCyrilinExcerptItemViewBinding bind(@NonNull View view) {
        return (LayoutCyrilinExcerptItemViewBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.layout_cyrilin_excerpt_item_view);
    }
}
