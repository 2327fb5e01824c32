/*
 * Declares every view of layout ai_assistant_fragment that has an id as a final public field, so
 * screen code reaches them without lookups. Two of the fields, the composer and the scenario list,
 * are ViewStubProxy wrappers, and their real views exist only after the stub is inflated. The
 * protected constructor only stores what a subclass passes. The static inflate and bind methods go
 * through ViewDataBinding with the default binding component and R.layout.ai_assistant_fragment.
 */
package com.obnevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;
import com.obnevio.R;

/**
 * Binding of layout ai_assistant_fragment, as the data binding compiler makes it: one field a view with an id, in
 * the order of the ids' names (AiAssistantFragmentBindingImpl passes them so); the fields carry the names
 * AiAssistantFragment reads, the composer stub the name the Impl reads.
 */
public abstract class AiAssistantFragmentBinding extends ViewDataBinding {
    @NonNull public final TextView backButton;
    @NonNull public final RelativeLayout containerLayout;
    @NonNull public final TextView guideTip;
    @NonNull public final TextView limitTip;
    /**
     * Typed as a plain View, so only View methods are available without a cast.
     */
    @NonNull public final View mask;
    @NonNull public final AppCompatImageView reportTip;
    @NonNull public final RelativeLayout titleLayout;
    /**
     * Holds a proxy rather than the stub's content. Until the stub is inflated the proxy has no
     * binding, which AiAssistantFragmentBindingImpl checks before rebinding it.
     */
    @NonNull public final ViewStubProxy aiComposerViewStub;
    @NonNull public final AppCompatTextView continueEditor;
    @NonNull public final AppCompatTextView freeLimit;
    @NonNull public final ImageView generatingBar;
    @NonNull public final AppCompatTextView generatingText;
    @NonNull public final RelativeLayout inputAndQuestionLayout;
    @NonNull public final RelativeLayout inputLayout;
    @NonNull public final AppCompatTextView inputLimitText;
    @NonNull public final LinearLayout inputLimitTextLayout;
    /**
     * questionInput and inputView share one type, so swapping them anywhere in the argument order
     * would still compile.
     */
    @NonNull public final AppCompatEditText questionInput;
    @NonNull public final AppCompatEditText inputView;
    @NonNull public final RelativeLayout questionLayout;
    @NonNull public final AppCompatTextView requestButton;
    @NonNull public final AppCompatTextView selectedResultScenario;
    @NonNull public final AppCompatTextView selectedScenario;
    @NonNull public final AppCompatTextView selectedScenarioDrop;
    @NonNull public final LinearLayout selectedScenarioLayout;
    @NonNull public final AppCompatTextView stopGenerateIcon;
    /**
     * Wraps the scenario list stub the same way as aiComposerViewStub, and it is null-checked the
     * same way before rebinding.
     */
    @NonNull public final ViewStubProxy scenarioListViewStub;

    /**
     * Arguments are assigned one to one in declared order, so a caller must pass the views exactly
     * in this order. Swapping two views of the same type would bind the wrong view with no error.
     * AiAssistantFragmentBindingImpl passes 0 for _localFieldCount because nothing is observed.
     */
    protected AiAssistantFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
            TextView backButton, RelativeLayout containerLayout, TextView guideTip, TextView limitTip, View mask,
            AppCompatImageView reportTip, RelativeLayout titleLayout, ViewStubProxy aiComposerViewStub,
            AppCompatTextView continueEditor, AppCompatTextView freeLimit, ImageView generatingBar,
            AppCompatTextView generatingText, RelativeLayout inputAndQuestionLayout, RelativeLayout inputLayout,
            AppCompatTextView inputLimitText, LinearLayout inputLimitTextLayout, AppCompatEditText questionInput,
            AppCompatEditText inputView, RelativeLayout questionLayout, AppCompatTextView requestButton,
            AppCompatTextView selectedResultScenario, AppCompatTextView selectedScenario,
            AppCompatTextView selectedScenarioDrop, LinearLayout selectedScenarioLayout,
            AppCompatTextView stopGenerateIcon, ViewStubProxy scenarioListViewStub) {
        super(_bindingComponent, _root, _localFieldCount);
        this.backButton = backButton;
        this.containerLayout = containerLayout;
        this.guideTip = guideTip;
        this.limitTip = limitTip;
        this.mask = mask;
        this.reportTip = reportTip;
        this.titleLayout = titleLayout;
        this.aiComposerViewStub = aiComposerViewStub;
        this.continueEditor = continueEditor;
        this.freeLimit = freeLimit;
        this.generatingBar = generatingBar;
        this.generatingText = generatingText;
        this.inputAndQuestionLayout = inputAndQuestionLayout;
        this.inputLayout = inputLayout;
        this.inputLimitText = inputLimitText;
        this.inputLimitTextLayout = inputLimitTextLayout;
        this.questionInput = questionInput;
        this.inputView = inputView;
        this.questionLayout = questionLayout;
        this.requestButton = requestButton;
        this.selectedResultScenario = selectedResultScenario;
        this.selectedScenario = selectedScenario;
        this.selectedScenarioDrop = selectedScenarioDrop;
        this.selectedScenarioLayout = selectedScenarioLayout;
        this.stopGenerateIcon = stopGenerateIcon;
        this.scenarioListViewStub = scenarioListViewStub;
    }

    @NonNull
    public static AiAssistantFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes no parent and no attach, so no parent layout params apply; use the three-argument
        // form to supply a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AiAssistantFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // The typed generic call returns the binding without a cast. When attachToRoot is false,
        // root only supplies layout params.
        return ViewDataBinding.<AiAssistantFragmentBinding>inflateInternal(inflater, R.layout.ai_assistant_fragment, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Binds a view tree already inflated from ai_assistant_fragment instead of inflating a new
     * one, and casts the result to this type.
     */
    public static AiAssistantFragmentBinding bind(@NonNull View view) {
        return (AiAssistantFragmentBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.ai_assistant_fragment);
    }
}
