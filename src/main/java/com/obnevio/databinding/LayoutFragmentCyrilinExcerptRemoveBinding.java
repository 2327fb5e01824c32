/*
 * Declares the remove screen's binding with five views: a loading view, an empty view, the
 * RecyclerView, a remove-action TextView and a toolbar view. The concrete subclass maps the layout
 * into slots and passes them to the constructor in parameter order. inflate builds the layout
 * through inflateInternal with the default component.
 */
package com.obnevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevio.R;

/**
 * Binding for layout_fragment_cyrilin_excerpt_remove. All fields are final and set once at
 * construction.
 */
public abstract class LayoutFragmentCyrilinExcerptRemoveBinding extends ViewDataBinding {
    @NonNull
    public final View loadingLayout;
    @NonNull
    public final View emptyView;
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final TextView tvActionRemove;
    @NonNull
    public final View widgetToolbar;
    /**
     * Parameter order matters because the subclass passes views by position. loadingLayout,
     * emptyView and widgetToolbar are all plain View, so swapping any two of them would still
     * compile and would swap the fields.
     */
    protected LayoutFragmentCyrilinExcerptRemoveBinding(final Object _bindingComponent,
            final View _root, final int _localFieldCount, final View loadingLayout,
            final View emptyView, final RecyclerView recyclerView, final TextView tvActionRemove,
            final View widgetToolbar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.loadingLayout = loadingLayout;
        this.emptyView = emptyView;
        this.recyclerView = recyclerView;
        this.tvActionRemove = tvActionRemove;
        this.widgetToolbar = widgetToolbar;
    }

    /**
     * With a null root, the returned tree has no parent whatever attachToRoot says.
     */
    @NonNull
    public static LayoutFragmentCyrilinExcerptRemoveBinding inflate(
            @NonNull final LayoutInflater inflater, @Nullable final ViewGroup root,
            final boolean attachToRoot) {
        return ViewDataBinding.<LayoutFragmentCyrilinExcerptRemoveBinding>inflateInternal(inflater, R.layout.layout_fragment_cyrilin_excerpt_remove, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
}
