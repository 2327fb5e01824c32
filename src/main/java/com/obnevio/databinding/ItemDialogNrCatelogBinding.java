package com.obnevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import app.review.NoteReviewMeta;
import com.obnevio.R;

/**
 * Binding of layout item_dialog_nr_catelog, as the data binding compiler makes it: one row of the review catalogue,
 * its title bound to the variable item.
 */
public abstract class ItemDialogNrCatelogBinding extends ViewDataBinding {
    @NonNull
    public final TextView catalogTitle;

    @Bindable
    protected NoteReviewMeta mItem;

    protected ItemDialogNrCatelogBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView catalogTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.catalogTitle = catalogTitle;
    }

    public abstract void setItem(@Nullable NoteReviewMeta item);

    @Nullable
    public NoteReviewMeta getItem() {
        return mItem;
    }

    @NonNull
    public static ItemDialogNrCatelogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<ItemDialogNrCatelogBinding>inflateInternal(inflater, R.layout.item_dialog_nr_catelog, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static ItemDialogNrCatelogBinding bind(@NonNull View view) {
        return (ItemDialogNrCatelogBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.item_dialog_nr_catelog);
    }
}
