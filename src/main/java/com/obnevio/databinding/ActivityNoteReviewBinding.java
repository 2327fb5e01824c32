package com.obnevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;
import androidx.viewpager2.widget.ViewPager2;
import com.obnevio.R;

/**
 * Binding of layout activity_note_review, as the data binding compiler makes it: one field a view with an id the
 * callers use, the included review bar as its own binding and the empty view as a stub.
 */
public abstract class ActivityNoteReviewBinding extends ViewDataBinding {
    @NonNull
    public final LayoutNoteReviewBottomBarBinding bottomBar;

    @NonNull
    public final ViewStubProxy emptyViewStub;

    @NonNull
    public final LinearLayout toolbar;

    @NonNull
    public final ImageView toolbarBack;

    @NonNull
    public final TextView toolbarSetting;

    @NonNull
    public final ViewPager2 viewPager;

    protected ActivityNoteReviewBinding(Object _bindingComponent, View _root, int _localFieldCount,
            LayoutNoteReviewBottomBarBinding bottomBar, ViewStubProxy emptyViewStub, LinearLayout toolbar,
            ImageView toolbarBack, TextView toolbarSetting, ViewPager2 viewPager) {
        super(_bindingComponent, _root, _localFieldCount);
        this.bottomBar = bottomBar;
        this.emptyViewStub = emptyViewStub;
        this.toolbar = toolbar;
        this.toolbarBack = toolbarBack;
        this.toolbarSetting = toolbarSetting;
        this.viewPager = viewPager;
    }

    @NonNull
    public static ActivityNoteReviewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityNoteReviewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<ActivityNoteReviewBinding>inflateInternal(inflater, R.layout.activity_note_review, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static ActivityNoteReviewBinding bind(@NonNull View view) {
        return (ActivityNoteReviewBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.activity_note_review);
    }
}
