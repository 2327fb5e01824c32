/*
 * Turns the form's text edits and the submit action into FormDialogRequestState values. Each text
 * input gets its own stream that starts with the element's initial value, so combineLatest emits a
 * map of id to Element right away; a form without text inputs uses a single empty map instead.
 * That map is combined with a submit flag, and StateCombiner folds the result into the bound
 * state.
 */
package com.evernote.android.ce.formdialogrequest

import com.evernote.android.arch.mvvm.ObservableViewModel
import com.evernote.android.ce.binding.Element
import com.evernote.android.ce.binding.FormDialogElementTextInput
import com.evernote.android.ce.binding.FormSubmitResult
import com.evernote.android.ce.event.FormDialogRequest
import com.evernote.android.ce.event.FormDialogResponse
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

class FormDialogRequestViewModel(private val request: FormDialogRequest) : ObservableViewModel<FormDialogRequestState, FormAction>() {
  override fun onCreated() {
    // For each input, repeated equal events are dropped and the rest are debounced by 200 ms, so
    // only the text left after a pause reaches the state.
    val textEvents = if (request.formElements.none { it is FormDialogElementTextInput }) Observable.just(emptyMap<String, Element>()) else Observable.combineLatest(request.formElements.filterIsInstance(FormDialogElementTextInput::class.java).map { textInput ->
      uiEvents()
          .ofType(FormAction.TextChanged::class.java)
          .filter { it.id == textInput.id }
          .distinctUntilChanged()
          .debounce(200, TimeUnit.MILLISECONDS)
          .startWith(FormAction.TextChanged(textInput.id, textInput.initialValue))
    }) { observables ->
      val textChangeEvents = observables.filterIsInstance(FormAction.TextChanged::class.java)
      textChangeEvents.associate { it.id to Element(it.text) }
    }

    // startWith(false) lets the first state appear before any click. After a click, the latest
    // flag stays true.
    bindState(
        Observable.combineLatest<Boolean, Map<String, Element>, FormDialogRequestState>(uiEvents()
            .ofType(FormAction.DefaultAction::class.java)
            .map { true }
            .startWith(false),
            textEvents,
            { a, b -> buildResult(a, b) })
            .scan(StateCombiner)
    )
  }

  /**
   * Called for every combined emission, with the latest submit flag and the latest text for each
   * input id.
   */
  private fun buildResult(
      clicked: Boolean,
      textChangeEvents: Map<String, Element>
  ): FormDialogRequestState {
    val map = HashMap<String, Element>(textChangeEvents)
    // Every response carries an access entry set to private, and it overwrites a text input whose
    // id is access.
    map["access"] = Element("private")
    // Example: before a click, the status is CANCELLED and close is false. The click gives
    // SUBMITTED and close true, which makes the activity finish.
    val formDialogResponse = FormDialogResponse(request.correlationId,
        if (clicked) FormSubmitResult.SUBMITTED else FormSubmitResult.CANCELLED,
        map)
    // Submitting is allowed only when every required text input has a value
    val allowSubmit = request.formElements.asSequence()
        .filterIsInstance(FormDialogElementTextInput::class.java)
        .none { textInput ->
          textInput.isRequired && textChangeEvents[textInput.id]?.value.isNullOrEmpty()
        }
    // Example: for a required input title, an empty or absent entry gives allowSubmit false, and
    // the text a gives true. Optional inputs never block submitting.
    return FormDialogRequestState(response = formDialogResponse, close = clicked, allowSubmit = allowSubmit)
  }

}
