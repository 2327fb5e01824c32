package com.obnevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.evernote.ui.CustomViewPager;
import com.google.android.material.tabs.TabLayout;
import com.obnevio.R;

/**
 * Binding of layout fragment_everhub_search_result, as the data binding compiler makes it: the discovery search result pages (tabs over a pager that does not swipe).
 */
public abstract class FragmentEverhubSearchResultBinding extends ViewDataBinding {
    @NonNull
    public final TabLayout tabLayout;

    @NonNull
    public final CustomViewPager viewPager;

    protected FragmentEverhubSearchResultBinding(Object _bindingComponent, View _root, int _localFieldCount, TabLayout tabLayout, CustomViewPager viewPager) {
        super(_bindingComponent, _root, _localFieldCount);
        this.tabLayout = tabLayout;
        this.viewPager = viewPager;
    }

    @NonNull
    public static FragmentEverhubSearchResultBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentEverhubSearchResultBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<FragmentEverhubSearchResultBinding>inflateInternal(inflater, R.layout.fragment_everhub_search_result, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentEverhubSearchResultBinding bind(@NonNull View view) {
        return (FragmentEverhubSearchResultBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.fragment_everhub_search_result);
    }
}
