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
 * Binding of layout layout_cyrilin_excerpt_search_item_view, as the data binding compiler makes it: one field a view with an id the callers use.
 */
public abstract class LayoutCyrilinExcerptSearchItemViewBinding extends ViewDataBinding {
    @NonNull
    public final ImageView ivCoverExcerpt;

    @NonNull
    public final TextView tvSearchDetail;

    @NonNull
    public final TextView tvSearchSubtitle;

    @NonNull
    public final TextView tvSearchTitle;

    protected LayoutCyrilinExcerptSearchItemViewBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView ivCoverExcerpt, TextView tvSearchDetail, TextView tvSearchSubtitle, TextView tvSearchTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.ivCoverExcerpt = ivCoverExcerpt;
        this.tvSearchDetail = tvSearchDetail;
        this.tvSearchSubtitle = tvSearchSubtitle;
        this.tvSearchTitle = tvSearchTitle;
    }

    @NonNull
    public static LayoutCyrilinExcerptSearchItemViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<LayoutCyrilinExcerptSearchItemViewBinding>inflateInternal(inflater, R.layout.layout_cyrilin_excerpt_search_item_view, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static LayoutCyrilinExcerptSearchItemViewBinding bind(@NonNull View view) {
        return (LayoutCyrilinExcerptSearchItemViewBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.layout_cyrilin_excerpt_search_item_view);
    }
}
