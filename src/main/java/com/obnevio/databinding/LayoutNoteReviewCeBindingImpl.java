/*
 * Fills the note review binding from the layout's views and keeps the wrapped stub's own binding
 * in step with this one. The constructor maps views to array slots, builds the stub proxy, records
 * this binding on the root and calls invalidateAll, which sets a dirty bit and schedules a rebind.
 * executeBindings clears that bit under the lock and, once the stub has been inflated, runs its
 * child binding's pending work; hasPendingBindings reports whether the bit is still set.
 */
package com.obnevio.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obnevio.R;

public class LayoutNoteReviewCeBindingImpl extends LayoutNoteReviewCeBinding  {

    /**
     * Maps view ids to slots in the bindings array; slot 0 is the root, cast to the rootLayout
     * type, so numbering here starts at 1, with slot 3 the common_editor stub and slot 2 the note
     * content view.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.scroll_view_layout, 1);
        sViewsWithIds.put(R.id.note_content, 2);
        sViewsWithIds.put(R.id.common_editor, 3);
        sViewsWithIds.put(R.id.note_toolbar_holder, 4);
        sViewsWithIds.put(R.id.note_header_container, 5);
        sViewsWithIds.put(R.id.fake_scrollbar, 6);
    }

    public LayoutNoteReviewCeBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 7 sizes the array for slots 0 to 6.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, null, sViewsWithIds));
    }
    private LayoutNoteReviewCeBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , new androidx.databinding.ViewStubProxy((android.view.ViewStub) bindings[3])
            , (com.evernote.note.composer.richtext.ce.FakeScrollbar) bindings[6]
            , (com.evernote.note.composer.richtext.RichTextComposerCe) bindings[2]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.FrameLayout) bindings[4]
            , (com.evernote.ui.InterceptableRelativeLayout) bindings[0]
            , (android.widget.FrameLayout) bindings[1]
            );
        // Lets the stub proxy attach its inflated child's binding to this one.
        this.reviewStub.setContainingBinding(this);
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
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
        // the stub only has a binding once it has been inflated
        if (reviewStub.getBinding() != null) {
            executeBindingsOn(reviewStub.getBinding());
        }
    }
    /**
     * Starts with every bit set; the constructor's invalidateAll narrows it to 0x1.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
