package com.obnevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;
import com.zhpan.indicator.IndicatorView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.obnevio.R;

/**
 * Binding of layout layout_fragment_guide_cyrilin, as the data binding compiler makes it: one field a view with an id the callers use.
 */
public abstract class LayoutFragmentGuideCyrilinBinding extends ViewDataBinding {
    @NonNull
    public final ImageView ivEmptyPlaceholder;

    @NonNull
    public final ViewPager2 vpGuide;

    @NonNull
    public final IndicatorView widgetIndicator;

    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final TextView tvActionConnect;

    protected LayoutFragmentGuideCyrilinBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView ivEmptyPlaceholder, ViewPager2 vpGuide, IndicatorView widgetIndicator, Toolbar toolbar, TextView tvActionConnect) {
        super(_bindingComponent, _root, _localFieldCount);
        this.ivEmptyPlaceholder = ivEmptyPlaceholder;
        this.vpGuide = vpGuide;
        this.widgetIndicator = widgetIndicator;
        this.toolbar = toolbar;
        this.tvActionConnect = tvActionConnect;
    }

    @NonNull
    public static LayoutFragmentGuideCyrilinBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<LayoutFragmentGuideCyrilinBinding>inflateInternal(inflater, R.layout.layout_fragment_guide_cyrilin, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static LayoutFragmentGuideCyrilinBinding bind(@NonNull View view) {
        return (LayoutFragmentGuideCyrilinBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.layout_fragment_guide_cyrilin);
    }
}
