/*
 * Defines the API that dialog code uses to reach the mention-list views and to attach a
 * MentionListViewModel. The subclass supplies setViewModel, which stores the model in the
 * protected mViewModel field that getViewModel returns. Three static factories (two inflate
 * overloads and bind) obtain a binding through ViewDataBinding with the default component.
 */
package com.obnevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import com.obnevio.R;
import com.obnevio.peltelio.comment.viewmodel.MentionListViewModel;

/**
 * Binding of layout dialog_mention_list_layout, as the data binding compiler makes it: the views with an id or a
 * binding expression (DialogMentionListLayoutBindingImpl passes them in this order) and the viewModel variable.
 */
public abstract class DialogMentionListLayoutBinding extends ViewDataBinding {
    @NonNull
    public final ImageView addContractOut;

    @NonNull
    public final EditText input;

    @NonNull
    public final ImageView ivBack;

    @NonNull
    public final ProgressBar loadingProgress;

    @NonNull
    public final RecyclerView memberList;

    @NonNull
    public final LinearLayout promptLayout;

    @NonNull
    public final TextView statusDesc;

    @NonNull
    public final ImageView statusIcon;

    @NonNull
    public final TextView tvTitle;

    /**
     * Written by the implementation's setViewModel and read there when binding the keyword; it is
     * null until a model is set.
     */
    @Bindable
    protected MentionListViewModel mViewModel;

    /**
     * Stores every view it receives, so all nine mapped views are available to callers.
     */
    protected DialogMentionListLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
            ImageView addContractOut, EditText input, ImageView ivBack, ProgressBar loadingProgress,
            RecyclerView memberList, LinearLayout promptLayout, TextView statusDesc, ImageView statusIcon,
            TextView tvTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.addContractOut = addContractOut;
        this.input = input;
        this.ivBack = ivBack;
        this.loadingProgress = loadingProgress;
        this.memberList = memberList;
        this.promptLayout = promptLayout;
        this.statusDesc = statusDesc;
        this.statusIcon = statusIcon;
        this.tvTitle = tvTitle;
    }

    /**
     * Implementations store the model, mark it dirty and schedule a rebind.
     */
    public abstract void setViewModel(@Nullable MentionListViewModel viewModel);

    /**
     * Returns whatever setViewModel last stored, which may be null.
     */
    @Nullable
    public MentionListViewModel getViewModel() {
        return mViewModel;
    }

    @NonNull
    public static DialogMentionListLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as the three-argument form with no parent and no attachment.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogMentionListLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // inflateInternal inflates the layout and returns its binding, attaching the view to root
        // only when attachToRoot is true.
        return ViewDataBinding.<DialogMentionListLayoutBinding>inflateInternal(inflater, R.layout.dialog_mention_list_layout, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Binds an already-inflated view of this layout; the cast assumes the view was inflated from
     * dialog_mention_list_layout.
     */
    public static DialogMentionListLayoutBinding bind(@NonNull View view) {
        return (DialogMentionListLayoutBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.dialog_mention_list_layout);
    }
}
