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
 * Binding of layout layout_cyrilin_excerpt_remove_item_view, as the data binding compiler makes it: one field a view with an id the callers use.
 */
public abstract class LayoutCyrilinExcerptRemoveItemViewBinding extends ViewDataBinding {
    @NonNull
    public final ImageView ivExcerptCover;

    @NonNull
    public final ImageView ivExcerptItemState;

    @NonNull
    public final TextView tvExcerptName;

    protected LayoutCyrilinExcerptRemoveItemViewBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView ivExcerptCover, ImageView ivExcerptItemState, TextView tvExcerptName) {
        super(_bindingComponent, _root, _localFieldCount);
        this.ivExcerptCover = ivExcerptCover;
        this.ivExcerptItemState = ivExcerptItemState;
        this.tvExcerptName = tvExcerptName;
    }

    @NonNull
    public static LayoutCyrilinExcerptRemoveItemViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<LayoutCyrilinExcerptRemoveItemViewBinding>inflateInternal(inflater, R.layout.layout_cyrilin_excerpt_remove_item_view, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static LayoutCyrilinExcerptRemoveItemViewBinding bind(@NonNull View view) {
        return (LayoutCyrilinExcerptRemoveItemViewBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.layout_cyrilin_excerpt_remove_item_view);
    }
}
