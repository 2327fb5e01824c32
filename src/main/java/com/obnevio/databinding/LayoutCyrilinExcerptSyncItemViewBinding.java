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
 * Binding of layout layout_cyrilin_excerpt_sync_item_view, as the data binding compiler makes it: one field a view with an id the callers use.
 */
public abstract class LayoutCyrilinExcerptSyncItemViewBinding extends ViewDataBinding {
    @NonNull
    public final ImageView excerptItemState;

    @NonNull
    public final TextView excerptName;

    @NonNull
    public final ImageView inMarker;

    @NonNull
    public final ImageView ivExcerptCover;

    protected LayoutCyrilinExcerptSyncItemViewBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView excerptItemState, TextView excerptName, ImageView inMarker, ImageView ivExcerptCover) {
        super(_bindingComponent, _root, _localFieldCount);
        this.excerptItemState = excerptItemState;
        this.excerptName = excerptName;
        this.inMarker = inMarker;
        this.ivExcerptCover = ivExcerptCover;
    }

    @NonNull
    public static LayoutCyrilinExcerptSyncItemViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<LayoutCyrilinExcerptSyncItemViewBinding>inflateInternal(inflater, R.layout.layout_cyrilin_excerpt_sync_item_view, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static LayoutCyrilinExcerptSyncItemViewBinding bind(@NonNull View view) {
        return (LayoutCyrilinExcerptSyncItemViewBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.layout_cyrilin_excerpt_sync_item_view);
    }
}
