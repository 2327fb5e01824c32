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
 * Binding of layout layout_cyrilin_book_item_view, as the data binding compiler makes it: one field a view with an id the callers use.
 */
public abstract class LayoutCyrilinBookItemViewBinding extends ViewDataBinding {
    @NonNull
    public final ImageView ivBookCover;

    @NonNull
    public final TextView tvAuthorBook;

    @NonNull
    public final TextView tvNameBook;

    @NonNull
    public final TextView tvPublishTimeBook;

    @NonNull
    public final TextView tvPublisherBook;

    protected LayoutCyrilinBookItemViewBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView ivBookCover, TextView tvAuthorBook, TextView tvNameBook, TextView tvPublishTimeBook, TextView tvPublisherBook) {
        super(_bindingComponent, _root, _localFieldCount);
        this.ivBookCover = ivBookCover;
        this.tvAuthorBook = tvAuthorBook;
        this.tvNameBook = tvNameBook;
        this.tvPublishTimeBook = tvPublishTimeBook;
        this.tvPublisherBook = tvPublisherBook;
    }

    @NonNull
    public static LayoutCyrilinBookItemViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<LayoutCyrilinBookItemViewBinding>inflateInternal(inflater, R.layout.layout_cyrilin_book_item_view, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static LayoutCyrilinBookItemViewBinding bind(@NonNull View view) {
        return (LayoutCyrilinBookItemViewBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.layout_cyrilin_book_item_view);
    }
}
