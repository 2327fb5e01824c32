package com.obnevio.databinding;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.obnevio.R;

/**
 * Binding of layout layout_fragment_cyrilin_book_search with 11 mapped views, no variables and no observable fields.
 */
public class LayoutFragmentCyrilinBookSearchBindingImpl extends LayoutFragmentCyrilinBookSearchBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(12);
        sIncludes.setIncludes(0, new String[] {"layout_cyrilin_book_item_create"}, new int[] {4}, new int[] {R.layout.layout_cyrilin_book_item_create});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.back_button, 2);
        sViewsWithIds.put(R.id.book_info_input, 3);
        sViewsWithIds.put(R.id.clear_button, 7);
        sViewsWithIds.put(R.id.scan_button, 10);
        sViewsWithIds.put(R.id.loading_layout, 8);
        sViewsWithIds.put(R.id.search_result_empty_layout, 11);
        sViewsWithIds.put(R.id.book_list_empty_view, 6);
        sViewsWithIds.put(R.id.refresh_layout, 9);
        sViewsWithIds.put(R.id.book_list, 5);
        sViewsWithIds.put(R.id.action_bottom_layout, 1);
    }

    public LayoutFragmentCyrilinBookSearchBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }

    private LayoutFragmentCyrilinBookSearchBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (View) bindings[1]
            , (ImageView) bindings[2]
            , (EditText) bindings[3]
            , (LayoutCyrilinBookItemCreateBinding) bindings[4]
            , (RecyclerView) bindings[5]
            , (View) bindings[6]
            , (ImageView) bindings[7]
            , (View) bindings[8]
            , (SwipeRefreshLayout) bindings[9]
            , (ImageView) bindings[10]
            , (View) bindings[11]
            );
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x1L;
        }
        bookItemCreateLayout.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (bookItemCreateLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
        executeBindingsOn(bookItemCreateLayout);
    }

    private long mDirtyFlags = 0xffffffffffffffffL;
}
