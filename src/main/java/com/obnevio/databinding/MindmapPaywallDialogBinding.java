package com.obnevio.databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.obnevio.R;

/**
 * Binding of layout mindmap_paywall_dialog, as the data binding compiler makes it: one field a view with an id the callers use.
 */
public abstract class MindmapPaywallDialogBinding extends ViewDataBinding {
    @NonNull
    public final ImageView ivClose;

    @NonNull
    public final ImageView ivMainIcon;

    @NonNull
    public final TextView tvTitle;

    @NonNull
    public final TextView tvSubTitle;

    @NonNull
    public final ConstraintLayout bottomLayout;

    @NonNull
    public final ConstraintLayout unlockView;

    @NonNull
    public final FrameLayout bgOperate;

    @NonNull
    public final TextView tvOperateTitle;

    @NonNull
    public final TextView tvOperateSubTitle;

    @NonNull
    public final TextView trialUnlock;

    @NonNull
    public final TextView subOperationTv;

    protected MindmapPaywallDialogBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView ivClose, ImageView ivMainIcon, TextView tvTitle, TextView tvSubTitle, ConstraintLayout bottomLayout, ConstraintLayout unlockView, FrameLayout bgOperate, TextView tvOperateTitle, TextView tvOperateSubTitle, TextView trialUnlock, TextView subOperationTv) {
        super(_bindingComponent, _root, _localFieldCount);
        this.ivClose = ivClose;
        this.ivMainIcon = ivMainIcon;
        this.tvTitle = tvTitle;
        this.tvSubTitle = tvSubTitle;
        this.bottomLayout = bottomLayout;
        this.unlockView = unlockView;
        this.bgOperate = bgOperate;
        this.tvOperateTitle = tvOperateTitle;
        this.tvOperateSubTitle = tvOperateSubTitle;
        this.trialUnlock = trialUnlock;
        this.subOperationTv = subOperationTv;
    }

    @NonNull
    public static MindmapPaywallDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MindmapPaywallDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root) {
        return inflate(inflater, root, root != null);
    }

    @NonNull
    public static MindmapPaywallDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<MindmapPaywallDialogBinding>inflateInternal(inflater, R.layout.mindmap_paywall_dialog, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static MindmapPaywallDialogBinding bind(@NonNull View view) {
        return (MindmapPaywallDialogBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.mindmap_paywall_dialog);
    }
}
