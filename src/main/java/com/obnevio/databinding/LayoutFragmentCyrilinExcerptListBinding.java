/*
 * Declares the list screen's binding: one RecyclerView field and an inflate factory. The factory
 * builds the layout through ViewDataBinding.inflateInternal with the default component and returns
 * the concrete subclass, which fills the field.
 */
package com.obnevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevio.R;

/**
 * Binding for layout_fragment_cyrilin_excerpt_list. The layout's root view is the RecyclerView
 * itself.
 */
public abstract class LayoutFragmentCyrilinExcerptListBinding extends ViewDataBinding {
    @NonNull
    public final RecyclerView recyclerView;
    /**
     * recyclerView is stored as passed. The concrete subclass passes slot 0 here, which is the
     * root view itself.
     */
    protected LayoutFragmentCyrilinExcerptListBinding(final Object _bindingComponent,
            final View _root, final int _localFieldCount, final RecyclerView recyclerView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.recyclerView = recyclerView;
    }

    /**
     * With attachToRoot true and a non-null root, the RecyclerView is added to root. With false,
     * root only supplies layout params.
     */
    @NonNull
    public static LayoutFragmentCyrilinExcerptListBinding inflate(
            @NonNull final LayoutInflater inflater, @Nullable final ViewGroup root,
            final boolean attachToRoot) {
        return ViewDataBinding.<LayoutFragmentCyrilinExcerptListBinding>inflateInternal(inflater, R.layout.layout_fragment_cyrilin_excerpt_list, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
}
