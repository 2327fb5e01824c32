/*
 * Declares the home screen's binding: ten public final fields, including a nested header binding,
 * a SwipeRefreshLayout and an empty-state TextView. The constructor takes sixteen arguments after
 * the local field count but keeps only ten. layoutEmpty, ivSetting, layoutFooter, tvSubtitleFrom,
 * tvLabelCount and tvActionFrom are accepted and not stored. inflate builds the layout through
 * inflateInternal with the default component and returns the concrete subclass.
 */
package com.obnevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obnevio.R;

/**
 * Binding for layout_fragment_cyrilin_home. layoutHeader is typed LayoutHeaderCyriLinBinding
 * rather than a view.
 */
public abstract class LayoutFragmentCyrilinHomeBinding extends ViewDataBinding {
    @NonNull
    public final LinearLayout linearLayout;
    @NonNull
    public final AppCompatImageView ivIcon;
    @NonNull
    public final ConstraintLayout layoutContent;
    @NonNull
    public final LayoutHeaderCyriLinBinding layoutHeader;
    @NonNull
    public final ConstraintLayout layoutBody;
    @NonNull
    public final AppCompatTextView tvTitle;
    @NonNull
    public final AppCompatTextView tvSubtitle;
    @NonNull
    public final AppCompatTextView tvAction;
    @NonNull
    public final TextView tvEmpty;
    @NonNull
    public final SwipeRefreshLayout swipeRefresh;
    /**
     * Parameter order must match the subclass call exactly. Neighbours often share a type (three
     * ConstraintLayouts, five AppCompatTextViews, two TextViews, two AppCompatImageViews), so a
     * misordered argument still compiles.
     */
    protected LayoutFragmentCyrilinHomeBinding(final Object _bindingComponent,
            final View _root, final int _localFieldCount, final LinearLayout linearLayout,
            final FrameLayout layoutEmpty, final AppCompatImageView ivSetting,
            final AppCompatImageView ivIcon, final ConstraintLayout layoutContent,
            final LayoutHeaderCyriLinBinding layoutHeader,
            final ConstraintLayout layoutBody, final ConstraintLayout layoutFooter,
            final AppCompatTextView tvTitle, final AppCompatTextView tvSubtitleFrom,
            final AppCompatTextView tvSubtitle, final AppCompatTextView tvAction,
            final TextView tvLabelCount, final AppCompatTextView tvActionFrom,
            final TextView tvLabelEmpty, final SwipeRefreshLayout swipeRefresh) {
        // The dropped parameters are not passed to super or stored, so nothing holds them once
        // this constructor returns.
        super(_bindingComponent, _root, _localFieldCount);
        this.linearLayout = linearLayout;
        this.ivIcon = ivIcon;
        this.layoutContent = layoutContent;
        this.layoutHeader = layoutHeader;
        this.layoutBody = layoutBody;
        this.tvTitle = tvTitle;
        this.tvSubtitle = tvSubtitle;
        this.tvAction = tvAction;
        // The field name differs from its source: tvEmpty takes the tvLabelEmpty argument, since
        // no parameter is named tvEmpty.
        this.tvEmpty = tvLabelEmpty;
        this.swipeRefresh = swipeRefresh;
    }

    /**
     * With a null root the tree is returned unattached whatever attachToRoot says; with a root and
     * true, it is added to that parent.
     */
    @NonNull
    public static LayoutFragmentCyrilinHomeBinding inflate(@NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup root, final boolean attachToRoot) {
        return ViewDataBinding.<LayoutFragmentCyrilinHomeBinding>inflateInternal(inflater, R.layout.layout_fragment_cyrilin_home, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
}
