/*
 * Declares the search screen's binding: a search input, back and clear icons, loading and
 * empty-result views, and the result RecyclerView, each held in a public final field. The concrete
 * subclass collects these views from the inflated tree and passes them to the constructor by
 * position. inflate builds the layout through inflateInternal with the default component.
 */
package com.obnevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevio.R;

/**
 * Binding for layout_fragment_cyrilin_excerpt_search. All fields are final and set once.
 */
public abstract class LayoutFragmentCyrilinExcerptSearchBinding extends ViewDataBinding {
    @NonNull
    public final AppCompatEditText etInputSearch;
    @NonNull
    public final AppCompatImageView ivBack;
    @NonNull
    public final AppCompatImageView ivInputClear;
    /**
     * loadingLayout and emptyResultLayout are plain View, so visibility changes need no cast, but
     * any widget-specific call would.
     */
    @NonNull
    public final View loadingLayout;
    @NonNull
    public final View emptyResultLayout;
    @NonNull
    public final RecyclerView recyclerView;
    /**
     * ivBack and ivInputClear share a type, as do loadingLayout and emptyResultLayout, so the
     * compiler cannot catch a swapped argument order between either pair.
     */
    protected LayoutFragmentCyrilinExcerptSearchBinding(final Object _bindingComponent,
            final View _root, final int _localFieldCount, final AppCompatEditText etInputSearch,
            final AppCompatImageView ivBack, final AppCompatImageView ivInputClear,
            final View loadingLayout, final View emptyResultLayout, final RecyclerView recyclerView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.etInputSearch = etInputSearch;
        this.ivBack = ivBack;
        this.ivInputClear = ivInputClear;
        this.loadingLayout = loadingLayout;
        this.emptyResultLayout = emptyResultLayout;
        this.recyclerView = recyclerView;
    }

    /**
     * Returns the concrete subclass typed as this class. With a null root, nothing is attached
     * whatever attachToRoot says.
     */
    @NonNull
    public static LayoutFragmentCyrilinExcerptSearchBinding inflate(
            @NonNull final LayoutInflater inflater, @Nullable final ViewGroup root,
            final boolean attachToRoot) {
        return ViewDataBinding.<LayoutFragmentCyrilinExcerptSearchBinding>inflateInternal(inflater, R.layout.layout_fragment_cyrilin_excerpt_search, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
}
