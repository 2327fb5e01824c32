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
 * Typed view holder for ai_assistant_fragment. Every field is set once in the constructor. The two
 * ViewStubProxy fields wrap stubs whose real views exist only after inflation.
 */
public abstract class AiAssistantFragmentBinding extends ViewDataBinding {
  @NonNull
  public final TextView aiAssistantBack;

  @NonNull
  public final RelativeLayout aiAssistantContainer;

  @NonNull
  public final TextView aiAssistantGuideTip;

  @NonNull
  public final TextView aiAssistantLimitTip;

  @NonNull
  public final View aiAssistantMask;

  @NonNull
  public final AppCompatImageView aiAssistantReportTip;

  @NonNull
  public final RelativeLayout aiAssistantTitleLayout;

  /**
   * Before the stub is inflated its binding is null, which is why the implementation checks
   * getBinding before using it.
   */
  @NonNull
  public final ViewStubProxy aiComposerViewStub;

  @NonNull
  public final AppCompatTextView aiContinueEditor;

  @NonNull
  public final AppCompatTextView aiFreeLimit;

  @NonNull
  public final ImageView aiGeneratingBar;

  @NonNull
  public final AppCompatTextView aiGeneratingText;

  @NonNull
  public final RelativeLayout aiInputAndQuestionLayout;

  @NonNull
  public final RelativeLayout aiInputLayout;

  @NonNull
  public final AppCompatTextView aiInputLimitText;

  @NonNull
  public final AppCompatEditText aiInputQuestion;

  @NonNull
  public final AppCompatEditText aiInputView;

  @NonNull
  public final RelativeLayout aiQuestionLayout;

  @NonNull
  public final AppCompatTextView aiRequestBtn;

  @NonNull
  public final AppCompatTextView aiSelectedResultScenario;

  @NonNull
  public final AppCompatTextView aiSelectedScenario;

  @NonNull
  public final AppCompatTextView aiSelectedScenarioDrop;

  @NonNull
  public final LinearLayout aiSelectedScenarioLayout;

  @NonNull
  public final AppCompatTextView aiStopGenerateIcon;

  @NonNull
  public final ViewStubProxy scenarioListViewStub;

  /**
   * Parameters arrive in the order the implementation's casts supply them. Many share a type, so a
   * swapped argument still compiles but binds the wrong view.
   */
  protected AiAssistantFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView aiAssistantBack, RelativeLayout aiAssistantContainer, TextView aiAssistantGuideTip,
      TextView aiAssistantLimitTip, View aiAssistantMask, AppCompatImageView aiAssistantReportTip,
      RelativeLayout aiAssistantTitleLayout, ViewStubProxy aiComposerViewStub,
      AppCompatTextView aiContinueEditor, AppCompatTextView aiFreeLimit, ImageView aiGeneratingBar,
      AppCompatTextView aiGeneratingText, RelativeLayout aiInputAndQuestionLayout,
      RelativeLayout aiInputLayout, AppCompatTextView aiInputLimitText, LinearLayout aiInputLimitTextLayout,
      AppCompatEditText aiInputQuestion, AppCompatEditText aiInputView,
      RelativeLayout aiQuestionLayout, AppCompatTextView aiRequestBtn,
      AppCompatTextView aiSelectedResultScenario, AppCompatTextView aiSelectedScenario,
      AppCompatTextView aiSelectedScenarioDrop, LinearLayout aiSelectedScenarioLayout,
      AppCompatTextView aiStopGenerateIcon, ViewStubProxy scenarioListViewStub) {
    super(_bindingComponent, _root, _localFieldCount);
    this.aiAssistantBack = aiAssistantBack;
    this.aiAssistantContainer = aiAssistantContainer;
    this.aiAssistantGuideTip = aiAssistantGuideTip;
    this.aiAssistantLimitTip = aiAssistantLimitTip;
    this.aiAssistantMask = aiAssistantMask;
    this.aiAssistantReportTip = aiAssistantReportTip;
    this.aiAssistantTitleLayout = aiAssistantTitleLayout;
    this.aiComposerViewStub = aiComposerViewStub;
    this.aiContinueEditor = aiContinueEditor;
    this.aiFreeLimit = aiFreeLimit;
    this.aiGeneratingBar = aiGeneratingBar;
    this.aiGeneratingText = aiGeneratingText;
    this.aiInputAndQuestionLayout = aiInputAndQuestionLayout;
    this.aiInputLayout = aiInputLayout;
    this.aiInputLimitText = aiInputLimitText;
    this.aiInputQuestion = aiInputQuestion;
    this.aiInputView = aiInputView;
    this.aiQuestionLayout = aiQuestionLayout;
    this.aiRequestBtn = aiRequestBtn;
    this.aiSelectedResultScenario = aiSelectedResultScenario;
    this.aiSelectedScenario = aiSelectedScenario;
    this.aiSelectedScenarioDrop = aiSelectedScenarioDrop;
    this.aiSelectedScenarioLayout = aiSelectedScenarioLayout;
    this.aiStopGenerateIcon = aiStopGenerateIcon;
    this.scenarioListViewStub = scenarioListViewStub;
  }

  @NonNull
  public static AiAssistantFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The view is attached to root only when attachToRoot is true. With a null root, the layout's
    // root attributes are not applied until it is added to a container.
    return (AiAssistantFragmentBinding) ViewDataBinding.inflateInternal(inflater, R.layout.ai_assistant_fragment,
        root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
