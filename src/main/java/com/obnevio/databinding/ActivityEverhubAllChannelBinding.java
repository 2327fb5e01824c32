/*
 * Base binding for the all-channels layout. It holds typed references to a header, a Group, a
 * nested scroll view, two recycler views and several text labels, plus a bindable
 * AllChannelViewModel. The constructor copies the received views into the fields. Callers supply
 * the model through the abstract setViewModel. inflate() builds an instance through the data
 * binding library with the default component and no parent.
 */
package com.obnevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevio.R;
import com.obnevio.discoveryinxiang.viewmodel.AllChannelViewModel;

public abstract class ActivityEverhubAllChannelBinding extends ViewDataBinding {
    @NonNull
    public final Group group;
    @NonNull
    public final RecyclerView recyclerFirst;
    @NonNull
    public final RecyclerView recyclerSecond;
    @NonNull
    public final NestedScrollView scrollView;
    @NonNull
    public final TextView textFirst;
    @NonNull
    public final TextView textFirstLabel;
    @NonNull
    public final TextView textHeader;
    @NonNull
    public final TextView textSecondLabel;
    @NonNull
    public final TextView textThirdLabel;
    @Bindable
    protected AllChannelViewModel viewModel;

    /**
     * Views arrive in the subclass's argument order, not field order. For example, textView
     * becomes textHeader, textView3 becomes textFirst, and textView4, textView6 and textView8
     * become the first, second and third labels.
     */
    protected ActivityEverhubAllChannelBinding(Object obj, View view, int i10, ConstraintLayout constraintLayout, NestedScrollView nestedScrollView, Group group2, TextView textView, TextView textView2, RecyclerView recyclerView, RecyclerView recyclerView2, TextView textView3, TextView textView4, TextView textView5, TextView textView6, TextView textView7, TextView textView8, TextView textView9) {
        super(obj, view, i10);
        this.scrollView = nestedScrollView;
        this.group = group2;
        this.textHeader = textView;
        this.recyclerFirst = recyclerView;
        this.recyclerSecond = recyclerView2;
        this.textFirst = textView3;
        this.textFirstLabel = textView4;
        this.textSecondLabel = textView6;
        this.textThirdLabel = textView8;
    }

    @NonNull
    public static ActivityEverhubAllChannelBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return (ActivityEverhubAllChannelBinding) ViewDataBinding.inflateInternal(layoutInflater, R.layout.activity_everhub_all_channel, null, false, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Implemented by the generated subclass. The annotation allows null, so implementations must
     * accept a missing model.
     */
    public abstract void setViewModel(@Nullable AllChannelViewModel allChannelViewModel);
}
