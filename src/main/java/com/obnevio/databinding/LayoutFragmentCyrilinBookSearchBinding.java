package com.obnevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.obnevio.R;

/**
 * Binding of layout layout_fragment_cyrilin_book_search, as the data binding compiler makes it: one field a view with an id the callers use.
 */
public abstract class LayoutFragmentCyrilinBookSearchBinding extends ViewDataBinding {
    @NonNull
    public final View actionBottomLayout;

    @NonNull
    public final ImageView backButton;

    @NonNull
    public final EditText bookInfoInput;

    @NonNull
    public final LayoutCyrilinBookItemCreateBinding bookItemCreateLayout;

    @NonNull
    public final RecyclerView bookList;

    @NonNull
    public final View bookListEmptyView;

    @NonNull
    public final ImageView clearButton;

    @NonNull
    public final View loadingLayout;

    @NonNull
    public final SwipeRefreshLayout refreshLayout;

    @NonNull
    public final ImageView scanButton;

    @NonNull
    public final View searchResultEmptyLayout;

    protected LayoutFragmentCyrilinBookSearchBinding(Object _bindingComponent, View _root, int _localFieldCount, View actionBottomLayout, ImageView backButton, EditText bookInfoInput, LayoutCyrilinBookItemCreateBinding bookItemCreateLayout, RecyclerView bookList, View bookListEmptyView, ImageView clearButton, View loadingLayout, SwipeRefreshLayout refreshLayout, ImageView scanButton, View searchResultEmptyLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.actionBottomLayout = actionBottomLayout;
        this.backButton = backButton;
        this.bookInfoInput = bookInfoInput;
        this.bookItemCreateLayout = bookItemCreateLayout;
        this.bookList = bookList;
        this.bookListEmptyView = bookListEmptyView;
        this.clearButton = clearButton;
        this.loadingLayout = loadingLayout;
        this.refreshLayout = refreshLayout;
        this.scanButton = scanButton;
        this.searchResultEmptyLayout = searchResultEmptyLayout;
        setContainedBinding(this.bookItemCreateLayout);
    }

    @NonNull
    public static LayoutFragmentCyrilinBookSearchBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<LayoutFragmentCyrilinBookSearchBinding>inflateInternal(inflater, R.layout.layout_fragment_cyrilin_book_search, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static LayoutFragmentCyrilinBookSearchBinding bind(@NonNull View view) {
        return (LayoutFragmentCyrilinBookSearchBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.layout_fragment_cyrilin_book_search);
    }
}
