package com.obnevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.obnevio.R;

/**
 * Binding of layout item_library_filter_sort, as the data binding compiler makes it: one field for each view with an id (item_library_sort, item_title_divider).
 */
public abstract class ItemLibraryFilterSortBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.Button itemLibrarySort;

    @NonNull
    public final android.view.View itemTitleDivider;

    protected ItemLibraryFilterSortBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.Button itemLibrarySort, android.view.View itemTitleDivider) {
        super(_bindingComponent, _root, _localFieldCount);
        this.itemLibrarySort = itemLibrarySort;
        this.itemTitleDivider = itemTitleDivider;
    }

    @NonNull
    public static ItemLibraryFilterSortBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<ItemLibraryFilterSortBinding>inflateInternal(inflater, R.layout.item_library_filter_sort, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ItemLibraryFilterSortBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ItemLibraryFilterSortBinding bind(@NonNull View view) {
        return (ItemLibraryFilterSortBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.item_library_filter_sort);
    }
}
