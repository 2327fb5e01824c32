/*
 * Fills the fields of AiAssistantFragmentBinding from one mapBindings pass over the inflated
 * ai_assistant_fragment tree and keeps one dirty bit, since no variables are declared. Its only
 * rebind work is to pass executeBindings on to the bindings of the two view stubs, once each stub
 * has been inflated. Each stub is wrapped in a ViewStubProxy that is told this binding is its
 * container.
 */
package com.obnevio.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obnevio.R;

public class AiAssistantFragmentBindingImpl extends AiAssistantFragmentBinding {

    /**
     * Slot numbers for mapBindings. Slot 0 is the FrameLayout root, so the 26 ids use slots 1 to
     * 26, and the two stubs take the last slots, 25 and 26.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.ai_assistant_mask, 1);
        sViewsWithIds.put(R.id.ai_assistant_container, 2);
        sViewsWithIds.put(R.id.ai_assistant_title_layout, 3);
        sViewsWithIds.put(R.id.ai_assistant_back, 4);
        sViewsWithIds.put(R.id.ai_assistant_guide_tip, 5);
        sViewsWithIds.put(R.id.ai_assistant_limit_tip, 6);
        sViewsWithIds.put(R.id.ai_assistant_report_tip, 7);
        sViewsWithIds.put(R.id.ai_input_and_question_layout, 8);
        sViewsWithIds.put(R.id.ai_input_layout, 9);
        sViewsWithIds.put(R.id.ai_input_view, 10);
        sViewsWithIds.put(R.id.ai_selected_scenario_layout, 11);
        sViewsWithIds.put(R.id.ai_selected_scenario, 12);
        sViewsWithIds.put(R.id.ai_selected_scenario_drop, 13);
        sViewsWithIds.put(R.id.ai_input_limit_text_layout, 14);
        sViewsWithIds.put(R.id.ai_input_limit_text, 15);
        sViewsWithIds.put(R.id.ai_request_btn, 16);
        sViewsWithIds.put(R.id.ai_question_layout, 17);
        sViewsWithIds.put(R.id.ai_input_question, 18);
        sViewsWithIds.put(R.id.ai_selected_result_scenario, 19);
        sViewsWithIds.put(R.id.ai_generating_bar, 20);
        sViewsWithIds.put(R.id.ai_generating_text, 21);
        sViewsWithIds.put(R.id.ai_stop_generate_icon, 22);
        sViewsWithIds.put(R.id.ai_continue_editor, 23);
        sViewsWithIds.put(R.id.ai_free_limit, 24);
        sViewsWithIds.put(R.id.scenario_list_view_stub, 25);
        sViewsWithIds.put(R.id.ai_composer_view_stub, 26);
    }

    public AiAssistantFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 27 slots are 26 ids plus the root; null because the layout has no include tags.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 27, null, sViewsWithIds));
    }
    private AiAssistantFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The argument list follows the superclass parameter order, not slot order. For example,
        // ai_assistant_back at slot 4 becomes backButton as the first argument, while the mask at
        // slot 1 goes fifth. A wrong index would attach a field to another view, or throw
        // ClassCastException when the types differ.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[4]
            , (android.widget.RelativeLayout) bindings[2]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.view.View) bindings[1]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[7]
            , (android.widget.RelativeLayout) bindings[3]
            , new androidx.databinding.ViewStubProxy((android.view.ViewStub) bindings[26])
            , (androidx.appcompat.widget.AppCompatTextView) bindings[23]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[24]
            , (android.widget.ImageView) bindings[20]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[21]
            , (android.widget.RelativeLayout) bindings[8]
            , (android.widget.RelativeLayout) bindings[9]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[15]
            , (android.widget.LinearLayout) bindings[14]
            , (androidx.appcompat.widget.AppCompatEditText) bindings[18]
            , (androidx.appcompat.widget.AppCompatEditText) bindings[10]
            , (android.widget.RelativeLayout) bindings[17]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[16]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[19]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[12]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[13]
            , (android.widget.LinearLayout) bindings[11]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[22]
            , new androidx.databinding.ViewStubProxy((android.view.ViewStub) bindings[25])
            );
        // Sets this binding as the container for each proxy, so the binding made when a stub
        // inflates is tied to this one. executeBindings later reaches it through getBinding.
        this.aiComposerViewStub.setContainingBinding(this);
        ((android.widget.FrameLayout) bindings[0]).setTag(null);
        this.scenarioListViewStub.setContainingBinding(this);
        // Tags the root with this binding so later lookups on the root view return this instance.
        setRootTag(root);
        // Narrows the all-ones initial value of dirtyFlags to 0x1 and schedules the first pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // hasPendingBindings and executeBindings share this flag under the same lock.
        synchronized(this) {
                dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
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
            this.dirtyFlags = 0;
        }
        // A stub that has not been inflated has no binding, so the null check skips it. Once
        // inflated, its pending bindings run as part of this binding's pass.
        if (aiComposerViewStub.getBinding() != null) {
            executeBindingsOn(aiComposerViewStub.getBinding());
        }
        if (scenarioListViewStub.getBinding() != null) {
            executeBindingsOn(scenarioListViewStub.getBinding());
        }
    }
    // dirty flag
    private  long dirtyFlags = 0xffffffffffffffffL;
}
