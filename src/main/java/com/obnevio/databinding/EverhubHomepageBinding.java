package com.obnevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import com.obnevio.R;

/**
 * Binding of layout everhub_homepage, as the data binding compiler makes it: the discovery home page (the channel tab strip with its header, the all-channels button and its red dot, and the container of the channel pages).
 */
public abstract class EverhubHomepageBinding extends ViewDataBinding {
    @NonNull
    public final RecyclerView tags;

    @NonNull
    public final View tagsHeader;

    @NonNull
    public final View allChannel;

    @NonNull
    public final View redDot;

    @NonNull
    public final FrameLayout fragContainer;

    protected EverhubHomepageBinding(Object _bindingComponent, View _root, int _localFieldCount, RecyclerView tags, View tagsHeader, View allChannel, View redDot, FrameLayout fragContainer) {
        super(_bindingComponent, _root, _localFieldCount);
        this.tags = tags;
        this.tagsHeader = tagsHeader;
        this.allChannel = allChannel;
        this.redDot = redDot;
        this.fragContainer = fragContainer;
    }

    @NonNull
    public static EverhubHomepageBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static EverhubHomepageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<EverhubHomepageBinding>inflateInternal(inflater, R.layout.everhub_homepage, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static EverhubHomepageBinding bind(@NonNull View view) {
        return (EverhubHomepageBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.everhub_homepage);
    }
}
