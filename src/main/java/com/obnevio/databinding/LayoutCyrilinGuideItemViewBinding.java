package com.obnevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.obnevio.R;

/**
 * Binding of layout layout_cyrilin_guide_item_view, as the data binding compiler makes it: one field a view with an id the callers use.
 */
public abstract class LayoutCyrilinGuideItemViewBinding extends ViewDataBinding {
    @NonNull
    public final ImageView itemImage;

    protected LayoutCyrilinGuideItemViewBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView itemImage) {
        super(_bindingComponent, _root, _localFieldCount);
        this.itemImage = itemImage;
    }

    @NonNull
    public static LayoutCyrilinGuideItemViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<LayoutCyrilinGuideItemViewBinding>inflateInternal(inflater, R.layout.layout_cyrilin_guide_item_view, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static LayoutCyrilinGuideItemViewBinding bind(@NonNull View view) {
        return (LayoutCyrilinGuideItemViewBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.layout_cyrilin_guide_item_view);
    }
}
