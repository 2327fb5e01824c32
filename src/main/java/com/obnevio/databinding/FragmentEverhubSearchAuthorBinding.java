package com.obnevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import com.obnevio.R;

/**
 * Binding of layout fragment_everhub_search_author, as the data binding compiler makes it: the author page of the discovery search results (list, progress, empty text).
 */
public abstract class FragmentEverhubSearchAuthorBinding extends ViewDataBinding {
    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final ProgressBar circleProgress;

    @NonNull
    public final TextView tvEmptyResult;

    protected FragmentEverhubSearchAuthorBinding(Object _bindingComponent, View _root, int _localFieldCount, RecyclerView recyclerView, ProgressBar circleProgress, TextView tvEmptyResult) {
        super(_bindingComponent, _root, _localFieldCount);
        this.recyclerView = recyclerView;
        this.circleProgress = circleProgress;
        this.tvEmptyResult = tvEmptyResult;
    }

    @NonNull
    public static FragmentEverhubSearchAuthorBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentEverhubSearchAuthorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<FragmentEverhubSearchAuthorBinding>inflateInternal(inflater, R.layout.fragment_everhub_search_author, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentEverhubSearchAuthorBinding bind(@NonNull View view) {
        return (FragmentEverhubSearchAuthorBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.fragment_everhub_search_author);
    }
}
