package com.obnevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import com.obnevio.discoveryinxiang.viewmodel.ChannelViewModel;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.obnevio.R;

/**
 * Binding of layout everhub_channel, as the data binding compiler makes it: one discovery channel's feed (pull to refresh, feed list, empty and network-error layouts), with its ChannelViewModel.
 */
public abstract class EverhubChannelBinding extends ViewDataBinding {
    @NonNull
    public final SwipeRefreshLayout swipeRefreshLayout;

    @NonNull
    public final RecyclerView feedsRv;

    @NonNull
    public final View emptyLayout;

    @NonNull
    public final View netErrorLayout;

    @Bindable
    protected ChannelViewModel mViewModel;

    public abstract void setViewModel(@Nullable ChannelViewModel viewModel);

    @Nullable
    public ChannelViewModel getViewModel() {
        return mViewModel;
    }

    protected EverhubChannelBinding(Object _bindingComponent, View _root, int _localFieldCount, SwipeRefreshLayout swipeRefreshLayout, RecyclerView feedsRv, View emptyLayout, View netErrorLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.feedsRv = feedsRv;
        this.emptyLayout = emptyLayout;
        this.netErrorLayout = netErrorLayout;
    }

    @NonNull
    public static EverhubChannelBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static EverhubChannelBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<EverhubChannelBinding>inflateInternal(inflater, R.layout.everhub_channel, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static EverhubChannelBinding bind(@NonNull View view) {
        return (EverhubChannelBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.everhub_channel);
    }
}
