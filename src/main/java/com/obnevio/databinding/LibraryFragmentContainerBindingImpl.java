/*
 * Binds the library container's two tab buttons to a fragment and two LiveData values it exposes:
 * tab state feeds the my-tab label, current tab picks which button gets the indicator drawable and
 * which colour resource, and the fragment supplies a shared click listener. Four dirty bits track
 * changes: 0x1 tab state, 0x2 current tab, 0x4 fragment, 0x8 full invalidation. setFragment and
 * the LiveData callbacks set bits and schedule a rebind; executeBindings later takes and clears
 * them under the lock and updates only the affected views.
 */
package com.obnevio.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obnevio.R;

public class LibraryFragmentContainerBindingImpl extends LibraryFragmentContainerBinding  {

    /**
     * Only the toolbar and fragment container are found by id; the root in slot 0 and the buttons
     * in slots 1 and 2 have no entry here.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 3);
        sViewsWithIds.put(R.id.library_fragment_container, 4);
    }
    /**
     * Created on the first bind that has a fragment and reused afterwards, with only its target
     * fragment replaced.
     */
    private com.obnevio.databinding.LibraryFragmentContainerBindingImpl.FragmentClickListener mFragmentClickListener;

    public LibraryFragmentContainerBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
    }
    private LibraryFragmentContainerBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Two local fields: slots 0 and 1 hold the tab state and current tab LiveData
        // registrations made in executeBindings.
        super(bindingComponent, root, 2
            , (android.widget.Button) bindings[1]
            , (android.widget.Button) bindings[2]
            , (android.widget.FrameLayout) bindings[4]
            , (androidx.appcompat.widget.Toolbar) bindings[3]
            );
        this.myTabButton.setTag(null);
        this.secondTabButton.setTag(null);
        ((android.widget.LinearLayout) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 lies inside every mask executeBindings tests (0xd, 0xe and 0xc), so a full
                // invalidation reruns every view update.
                mDirtyFlags = 0x8L;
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
        // Only id 1, the fragment, is handled; any other id sets nothing and returns false.
        if (1 == variableId) {
            setFragment((com.obnevio.library.LibraryContainerFragment) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Stores the fragment and sets bit 0x4, which lies in all three masks of executeBindings, so
     * the label, tab styling and listener are all recomputed; views change only when the scheduled
     * rebind runs.
     */
    @Override
    public void setFragment(@Nullable com.obnevio.library.LibraryContainerFragment Fragment) {
        this.fragment = Fragment;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Runs when a registered LiveData changes; localFieldId is the slot given to
        // updateLiveDataRegistration, and a true result requests a rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeFragmentTabState((androidx.lifecycle.MutableLiveData<java.lang.Integer>) object, fieldId);
            case 1 :
                return onChangeFragmentCurrentTab((androidx.lifecycle.MutableLiveData<java.lang.Integer>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeFragmentTabState(androidx.lifecycle.MutableLiveData<java.lang.Integer> FragmentTabState, int fieldId) {
        // Only fieldId 0 counts; it sets bit 0x1, which feeds the my-tab label.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeFragmentCurrentTab(androidx.lifecycle.MutableLiveData<java.lang.Integer> FragmentCurrentTab, int fieldId) {
        // Same rule, setting bit 0x2, which feeds tab colours and indicator drawables.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        boolean fragmentCurrentTabFragmentTab = false;
        boolean fragmentCurrentTabFragmentTab3 = false;
        java.lang.Integer fragmentTabState1 = null;
        android.graphics.drawable.Drawable fragmentCurrentTabFragmentTabFragmentTabDrawableDefaultDrawableFragmentTabButtonAndroidDrawableLibraryShapeTabIndicator = null;
        java.lang.String myTabButtonAndroidStringLibraryTabMyFragmentTabState = null;
        android.graphics.drawable.Drawable fragmentCurrentTabSecondTabFragmentTabDrawableSecondDrawableFragmentTabButtonAndroidDrawableLibraryShapeTabIndicator = null;
        int ViewDataBindingSafeUnboxFragmentCurrentTabValueInt2 = 0;
        java.lang.Integer fragmentCurrentTabValue = null;
        androidx.lifecycle.LiveData<java.lang.Integer> fragmentTabState = null;
        android.view.View.OnClickListener fragmentClickListener = null;
        int colorLibraryTabShapeFirstFragmentCurrentTabFragmentTabBinderGetColorFromResourceMyTab = 0;
        int fragmentCurrentTabValue2 = 0;
        androidx.lifecycle.LiveData<java.lang.Integer> fragmentCurrentTab = null;

        synchronized(this) {
            // Taking and clearing the flags in one locked step means a change that arrives during
            // this pass sets fresh bits for the next rebind instead of being wiped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // One read of the field keeps the whole pass on the same fragment.
        com.obnevio.library.LibraryContainerFragment fragment = this.fragment;
        if ((dirtyFlags & 0xfL) != 0) {
                // 0xd covers bits 0x1, 0x4 and 0x8.
                if ((dirtyFlags & 0xdL) != 0) {
                    fragmentTabState = ((fragment) != (null)) ? fragment.getTabState() : null;
                    // Moves slot 0's observer to the new LiveData, or drops it when there is none,
                    // so later value changes reach onFieldChange.
                    updateLiveDataRegistration(0, fragmentTabState);
                    fragmentTabState1 = (fragmentTabState != null) ? fragmentTabState.getValue() : null;
                    // The tab state value, null when there is no fragment or LiveData, is the
                    // format argument of library_tab_my.
                    myTabButtonAndroidStringLibraryTabMyFragmentTabState = myTabButton.getResources().getString(R.string.library_tab_my, fragmentTabState1);
                }
                // 0xe covers bits 0x2, 0x4 and 0x8.
                if ((dirtyFlags & 0xeL) != 0) {
                    fragmentCurrentTab = ((fragment) != (null)) ? fragment.getCurrentTab() : null;
                    updateLiveDataRegistration(1, fragmentCurrentTab);
                    fragmentCurrentTabValue = (fragmentCurrentTab != null) ? fragmentCurrentTab.getValue() : null;
                    // safeUnbox turns a null value into 0, which matches neither tab, so both
                    // buttons get no indicator and the yxcommon_day_c4c4c4 colour.
                    ViewDataBindingSafeUnboxFragmentCurrentTabValueInt2 = androidx.databinding.ViewDataBinding.safeUnbox(fragmentCurrentTabValue);
                    // tab 1 is the "my" tab, tab 2 the second one
                    fragmentCurrentTabFragmentTab3 = ViewDataBindingSafeUnboxFragmentCurrentTabValueInt2 == 1;
                    fragmentCurrentTabFragmentTab = ViewDataBindingSafeUnboxFragmentCurrentTabValueInt2 == 2;

                    if ((dirtyFlags & 0xeL) != 0) {
                        dirtyFlags |= fragmentCurrentTabFragmentTab3 ? 0x20L : 0x10L;
                        dirtyFlags |= fragmentCurrentTabFragmentTab3 ? 0x800L : 0x400L;
                    }
                    if ((dirtyFlags & 0xeL) != 0) {
                        dirtyFlags |= fragmentCurrentTabFragmentTab ? 0x80L : 0x40L;
                        dirtyFlags |= fragmentCurrentTabFragmentTab ? 0x200L : 0x100L;
                    }

                    // With a current tab of 1, myTabButton gets the library_shape_tab_indicator
                    // drawable and the yxcommon_day_00b548 colour while secondTabButton gets no
                    // drawable and yxcommon_day_c4c4c4; a value of 2 swaps them.
                    colorLibraryTabShapeFirstFragmentCurrentTabFragmentTabBinderGetColorFromResourceMyTab = ((fragmentCurrentTabFragmentTab3) ? (getColorFromResource(myTabButton, R.color.yxcommon_day_00b548)) : (getColorFromResource(myTabButton, R.color.yxcommon_day_c4c4c4)));
                    fragmentCurrentTabFragmentTabFragmentTabDrawableDefaultDrawableFragmentTabButtonAndroidDrawableLibraryShapeTabIndicator = ((fragmentCurrentTabFragmentTab3) ? (androidx.appcompat.content.res.AppCompatResources.getDrawable(myTabButton.getContext(), R.drawable.library_shape_tab_indicator)) : (null));
                    fragmentCurrentTabSecondTabFragmentTabDrawableSecondDrawableFragmentTabButtonAndroidDrawableLibraryShapeTabIndicator = ((fragmentCurrentTabFragmentTab) ? (androidx.appcompat.content.res.AppCompatResources.getDrawable(secondTabButton.getContext(), R.drawable.library_shape_tab_indicator)) : (null));
                    fragmentCurrentTabValue2 = ((fragmentCurrentTabFragmentTab) ? (getColorFromResource(secondTabButton, R.color.yxcommon_day_00b548)) : (getColorFromResource(secondTabButton, R.color.yxcommon_day_c4c4c4)));
                }
                // With a null fragment the listener stays null, so the buttons' click handlers are
                // removed below.
                if ((dirtyFlags & 0xcL) != 0 && fragment != null) {
                        fragmentClickListener = ((mFragmentClickListener == null) ? (mFragmentClickListener = new FragmentClickListener()) : mFragmentClickListener).setFragment(fragment);
                }
        }
        if ((dirtyFlags & 0xeL) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setDrawableBottom(this.myTabButton, fragmentCurrentTabFragmentTabFragmentTabDrawableDefaultDrawableFragmentTabButtonAndroidDrawableLibraryShapeTabIndicator);
            this.myTabButton.setTextColor(colorLibraryTabShapeFirstFragmentCurrentTabFragmentTabBinderGetColorFromResourceMyTab);
            androidx.databinding.adapters.TextViewBindingAdapter.setDrawableBottom(this.secondTabButton, fragmentCurrentTabSecondTabFragmentTabDrawableSecondDrawableFragmentTabButtonAndroidDrawableLibraryShapeTabIndicator);
            this.secondTabButton.setTextColor(fragmentCurrentTabValue2);
        }
        if ((dirtyFlags & 0xcL) != 0) {
            // Both buttons share one listener, which passes the clicked view to onTabClick.
            this.myTabButton.setOnClickListener(fragmentClickListener);
            this.secondTabButton.setOnClickListener(fragmentClickListener);
        }
        if ((dirtyFlags & 0xdL) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.myTabButton, myTabButtonAndroidStringLibraryTabMyFragmentTabState);
        }
    }
    /**
     * Click handler whose setFragment returns itself, letting executeBindings retarget and assign
     * it in one expression.
     */
    public static class FragmentClickListener implements android.view.View.OnClickListener{
        private com.obnevio.library.LibraryContainerFragment value;
        public FragmentClickListener setFragment(com.obnevio.library.LibraryContainerFragment value) {
            this.value = value;
            return this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onTabClick(arg0);
        }
    }
    /**
     * All bits set at construction; the constructor's invalidateAll replaces them with 0x8.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
