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
 * Binding of layout layout_cyrilin_book_item_create, as the data binding compiler makes it: one field a view with an id the callers use.
 */
public abstract class LayoutCyrilinBookItemCreateBinding extends ViewDataBinding {
    @NonNull
    public final TextView createButton;

    @NonNull
    public final View layoutBookCreate;

    @NonNull
    public final View quickAddActionBottomLayout;

    protected LayoutCyrilinBookItemCreateBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView createButton, View layoutBookCreate, View quickAddActionBottomLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.createButton = createButton;
        this.layoutBookCreate = layoutBookCreate;
        this.quickAddActionBottomLayout = quickAddActionBottomLayout;
    }

    @NonNull
    public static LayoutCyrilinBookItemCreateBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<LayoutCyrilinBookItemCreateBinding>inflateInternal(inflater, R.layout.layout_cyrilin_book_item_create, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static LayoutCyrilinBookItemCreateBinding bind(@NonNull View view) {
        return (LayoutCyrilinBookItemCreateBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.layout_cyrilin_book_item_create);
    }
}
