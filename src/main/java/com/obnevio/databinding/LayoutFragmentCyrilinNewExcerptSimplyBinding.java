package com.obnevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.obnevio.R;

/**
 * Binding of layout layout_fragment_cyrilin_new_excerpt_simply, as the data binding compiler makes it: one field a view with an id the callers use.
 */
public abstract class LayoutFragmentCyrilinNewExcerptSimplyBinding extends ViewDataBinding {
    @NonNull
    public final EditText editBookName;

    @NonNull
    public final ImageView imgExcerptCover;

    @NonNull
    public final View layoutExcerptCover;

    @NonNull
    public final View toolbar;

    @NonNull
    public final TextView tvCreate;

    protected LayoutFragmentCyrilinNewExcerptSimplyBinding(Object _bindingComponent, View _root, int _localFieldCount, EditText editBookName, ImageView imgExcerptCover, View layoutExcerptCover, View toolbar, TextView tvCreate) {
        super(_bindingComponent, _root, _localFieldCount);
        this.editBookName = editBookName;
        this.imgExcerptCover = imgExcerptCover;
        this.layoutExcerptCover = layoutExcerptCover;
        this.toolbar = toolbar;
        this.tvCreate = tvCreate;
    }

    @NonNull
    public static LayoutFragmentCyrilinNewExcerptSimplyBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<LayoutFragmentCyrilinNewExcerptSimplyBinding>inflateInternal(inflater, R.layout.layout_fragment_cyrilin_new_excerpt_simply, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static LayoutFragmentCyrilinNewExcerptSimplyBinding bind(@NonNull View view) {
        return (LayoutFragmentCyrilinNewExcerptSimplyBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.layout_fragment_cyrilin_new_excerpt_simply);
    }
}
