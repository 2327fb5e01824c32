/*
 * Declares the typed holder for the excerpt edit screen's views. It has eighteen public final view
 * fields and one static inflate factory. inflate passes the layout resource to
 * ViewDataBinding.inflateInternal, which builds the view tree and returns the concrete binding;
 * that binding's constructor fills these fields from the views it has mapped. A caller inflates
 * once and then reads the fields directly, with no lookup by ID at run time. The class declares no
 * binding variables, so apart from what ViewDataBinding keeps, its state is just these view
 * references.
 */
package com.obnevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.obnevio.R;

/**
 * Typed view holder for layout_fragment_cyrilin_excerpt_edit. Every public field is final and
 * set once in the constructor, so no view reference can be swapped after inflation.
 */
public abstract class LayoutFragmentCyrilinExcerptEditBinding extends ViewDataBinding {
    @NonNull
    public final AppCompatEditText etAuthorBook;
    @NonNull
    public final AppCompatEditText etNameBook;
    @NonNull
    public final AppCompatEditText etPublisherBook;
    @NonNull
    public final AppCompatEditText etTimePublish;
    @NonNull
    public final AppCompatImageView ivExcerptCover;
    @NonNull
    public final FrameLayout layoutExcerptCover;
    @NonNull
    public final ConstraintLayout layoutExtraInfo;
    /**
     * Typed as plain View, as widgetToolbar is below, so only View methods such as setVisibility
     * can be called without a cast.
     */
    @NonNull
    public final View layoutLoading;
    @NonNull
    public final FrameLayout layoutTimePublish;
    @NonNull
    public final ConstraintLayout rootContentContainer;
    @NonNull
    public final AppCompatTextView tvAdd;
    @NonNull
    public final AppCompatTextView tvCreate;
    @NonNull
    public final AppCompatTextView tvEntryReport;
    @NonNull
    public final AppCompatTextView tvLabelAuthor;
    @NonNull
    public final AppCompatTextView tvSyncMarker;
    @NonNull
    public final FrameLayout vBorder;
    @NonNull
    public final ProgressBar widgetProgress;
    @NonNull
    public final View widgetToolbar;
    /**
     * Views arrive in parameter order. guideBottom, tvLabelBookName, tvLabelPublisherBook and
     * tvLabelTimePublish are accepted but kept in no field, so callers cannot reach them through
     * this binding. Reordering these parameters means changing every subclass
     * call that passes them.
     */
    protected LayoutFragmentCyrilinExcerptEditBinding(final Object _bindingComponent, final View _root,
            final int _localFieldCount, final AppCompatEditText etAuthorBook,
            final AppCompatEditText etNameBook, final AppCompatEditText etPublisherBook,
            final AppCompatEditText etTimePublish, final Barrier guideBottom,
            final AppCompatImageView ivExcerptCover, final FrameLayout layoutExcerptCover,
            final ConstraintLayout layoutExtraInfo, final View layoutLoading,
            final FrameLayout layoutTimePublish, final ConstraintLayout rootContentContainer,
            final AppCompatTextView tvAdd, final AppCompatTextView tvCreate,
            final AppCompatTextView tvEntryReport, final AppCompatTextView tvLabelBookName,
            final AppCompatTextView tvLabelPublisherBook, final AppCompatTextView tvLabelTimePublish,
            final AppCompatTextView tvSyncMarker, final AppCompatTextView tvLabelAuthor,
            final FrameLayout vBorder, final ProgressBar widgetProgress, final View widgetToolbar) {
        // The super call has to come first in Java, before any field is assigned; it hands the
        // root view and the local field count to ViewDataBinding.
        super(_bindingComponent, _root, _localFieldCount);
        // Each argument is stored exactly as passed, with no null check, so the @NonNull promise
        // on every field depends on the caller passing a real view for each stored parameter.
        this.etAuthorBook = etAuthorBook;
        this.etNameBook = etNameBook;
        this.etPublisherBook = etPublisherBook;
        this.etTimePublish = etTimePublish;
        this.ivExcerptCover = ivExcerptCover;
        this.layoutExcerptCover = layoutExcerptCover;
        this.layoutExtraInfo = layoutExtraInfo;
        this.layoutLoading = layoutLoading;
        this.layoutTimePublish = layoutTimePublish;
        this.rootContentContainer = rootContentContainer;
        this.tvAdd = tvAdd;
        this.tvCreate = tvCreate;
        this.tvEntryReport = tvEntryReport;
        this.tvLabelAuthor = tvLabelAuthor;
        this.tvSyncMarker = tvSyncMarker;
        this.vBorder = vBorder;
        this.widgetProgress = widgetProgress;
        this.widgetToolbar = widgetToolbar;
    }

    /**
     * attachToRoot follows LayoutInflater rules. With true and a non-null root, the new tree is
     * added to root. With a null root, nothing is attached and no parent layout params are
     * applied.
     */
    @NonNull
    public static LayoutFragmentCyrilinExcerptEditBinding inflate(@NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup root, final boolean attachToRoot) {
        // The explicit type argument fixes the return type. Binding adapters come from whatever
        // default component DataBindingUtil holds at the moment of the call.
        return ViewDataBinding.<LayoutFragmentCyrilinExcerptEditBinding>inflateInternal(inflater, R.layout.layout_fragment_cyrilin_excerpt_edit, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
}
