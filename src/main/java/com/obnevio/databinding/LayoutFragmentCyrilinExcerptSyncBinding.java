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
 * Binding of layout layout_fragment_cyrilin_excerpt_sync. The constructor takes the views in the order
 * LayoutFragmentCyrilinExcerptSyncBindingImpl passes them (named by their ids); the fields carry the names
 * EMExcerptSyncFragment reads. tv_tip_sync is passed but kept in no field.
 */
public abstract class LayoutFragmentCyrilinExcerptSyncBinding extends ViewDataBinding {
    @NonNull
    public final TextView btnSync;

    @NonNull
    public final View loading;

    @NonNull
    public final RecyclerView rvExcerpts;

    @NonNull
    public final View toolbar;

    @NonNull
    public final TextView tvSyncNum;

    @NonNull
    public final View viewEmpty;

    protected LayoutFragmentCyrilinExcerptSyncBinding(Object _bindingComponent, View _root, int _localFieldCount,
            View layoutLoading, View layoutViewEmpty, RecyclerView rvExcerptSync, TextView tvActionSync,
            TextView tvCountSelect, TextView tvTipSync, View widgetToolbar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.loading = layoutLoading;
        this.viewEmpty = layoutViewEmpty;
        this.rvExcerpts = rvExcerptSync;
        this.btnSync = tvActionSync;
        this.tvSyncNum = tvCountSelect;
        this.toolbar = widgetToolbar;
    }

    @NonNull
    public static LayoutFragmentCyrilinExcerptSyncBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<LayoutFragmentCyrilinExcerptSyncBinding>inflateInternal(inflater, R.layout.layout_fragment_cyrilin_excerpt_sync, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
}
