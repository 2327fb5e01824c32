/*
 * Shows a form built from an injected FormDialogRequest and returns the user's answers as an
 * activity result. onCreate injects dependencies and sets up the toolbar. onStart builds one view
 * per form element, feeds each text field's edits into the view model and subscribes to its state;
 * onStop drops those subscriptions. Each state decides whether the submit menu item is enabled,
 * stores the response as the result with RESULT_OK, and finishes the activity when it asks to
 * close. Picking a menu item sends the default action that marks the form as submitted.
 */
package com.evernote.android.ce.formdialogrequest

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.forEachIndexed
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import app.component.ComponentResolver
import com.evernote.android.arch.mvvm.ObservableViewModelInstructor
import com.evernote.android.ce.binding.FormDialogElementTextInput
import com.evernote.android.ce.binding.FormDialogElementWarningText
import com.evernote.android.ce.event.FormDialogRequest
import com.evernote.android.ce.formdialogrequest.elementviews.FormDialogTextInput
import com.evernote.android.ce.formdialogrequest.elementviews.FormDialogWarningText
import com.evernote.android.ce.formdialogrequest.elementviews.FormElement
import io.reactivex.rxkotlin.plusAssign
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.jakewharton.rxbinding3.widget.textChanges
import com.obnevio.R
import rx.android.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import app.ad.hideSoftInput
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty
import logging3.Timber as Logger

class FormDialogRequestActivity : AppCompatActivity() {

  @Inject
  lateinit var factory: ViewModelProvider.Factory

  @Inject
  lateinit var viewConverter: FormDialogSingleton

  // Created on first access so that the injected factory is already available
  private val viewModel: FormDialogRequestViewModel by object : ReadOnlyProperty<FragmentActivity, FormDialogRequestViewModel> {
    private var value: FormDialogRequestViewModel? = null

    override fun getValue(thisRef: FragmentActivity, property: KProperty<*>): FormDialogRequestViewModel {
      // The cached value means the provider lookup and the lifecycle observer registration happen
      // once per activity instance. The first use must come after the inject call in onCreate,
      // because factory is lateinit.
      if (value == null) {
        value = ViewModelProviders.of(thisRef, factory).get(FormDialogRequestViewModel::class.java).also {
          thisRef.lifecycle.addObserver(ObservableViewModelInstructor(it))
        }
      }
      return value!!
    }
  }
  private val disposables = CompositeDisposable()

  @Inject
  lateinit var request: FormDialogRequest
  /**
   * Mirrors the last state's allowSubmit. onPrepareOptionsMenu reads it, so it has to change
   * together with a call to invalidateOptionsMenu.
   */
  private var submitEnabled = false


  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // Injection must run before anything reads factory, request or viewModel, and the toolbar
    // title below already needs request.
    val componentBuilder = ComponentResolver
        .resolve(this, ComponentBuilderProvider::class.java).componentBuilder
    componentBuilder.setActivity(this)
    componentBuilder.build().inject(this)

    setContentView(R.layout.ce_activity_save_as_template)
    val ceSaveToolbar = findViewById<Toolbar>(R.id.ce_save_toolbar)
    ceSaveToolbar.title = request.titleText
    setSupportActionBar(ceSaveToolbar)
    ceSaveToolbar.setNavigationOnClickListener { onBackPressed() }
  }

  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    menuInflater.inflate(R.menu.ce_save_template_menu, menu)
    return true
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    // Any menu item sends DefaultAction, whichever one was picked. The toolbar's navigation button
    // is handled separately through onBackPressed.
    viewModel.accept(FormAction.DefaultAction)
    return true
  }

  override fun onPause() {
    hideSoftInput()
    super.onPause()
  }

  public override fun onPrepareOptionsMenu(menu: Menu): Boolean {
    // Only the first menu item is updated. It takes its label from the request and stays disabled
    // until a state allows submitting.
    menu.getItem(0)?.let { item ->
      item.isEnabled = submitEnabled
      item.title = request.submitText
    }
    return true
  }

  override fun onStart() {
    super.onStart()

    val formInputContainer = findViewById<LinearLayout>(R.id.form_input_container)
    // onStart runs again after each onStop, so views are built only while the container is still
    // empty, which keeps the existing fields and their typed text.
    if (formInputContainer.childCount == 0) {
      val formElements = request.formElements
      val addParentView = findViewById<LinearLayout>(R.id.form_input_container)
      if (formElements.size > 1) {
        // sortWith reorders the request's own list in place.
        formElements.sortWith(SortOrderComparator())
      }

      formElements.forEachIndexed { index, formElement ->
        val addParent: (FormElement) -> Unit = ParentViewAdder(addParentView, index, this)
        when (formElement) {
          is FormDialogElementTextInput -> {
            FormDialogTextInput(this).apply {
              // The view id carries the element id so that the text events set up below can be
              // matched to their element in the view model.
              id = formElement.id
              formElement.isRequired
              findViewById<TextInputLayout>(R.id.text_input_layout).hint = formElement.label
              findViewById<TextInputEditText>(R.id.text_input_edit_text).apply {
                hint = formElement.label
                setText(formElement.initialValue)
              }
            }.also(addParent)
          }
          is FormDialogElementWarningText -> {
            FormDialogWarningText(this).apply {
              findViewById<TextView>(R.id.ce_warning_text_field).text = formElement.content
            }.also(addParent)
          }
          // 4 is the INFO priority
          else -> if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "do noting!")
          }
        }
      }
    }

    // Runs on every onStart, because onStop clears the subscriptions made here. The first child
    // also gets focus each time.
    findViewById<LinearLayout?>(R.id.form_input_container)?.forEachIndexed { index, child ->
      if (index == 0) {
        child.requestFocus()
      }
      if (child is FormDialogTextInput) {
        disposables += child.findViewById<TextInputEditText>(R.id.text_input_edit_text).textChanges()
            .map {
              val id = child.id
              // The current field text is read from the view rather than from the emitted value,
              // and a null text becomes an empty string.
              val text = child.findViewById<TextInputEditText>(R.id.text_input_edit_text).text?.toString() ?: ""
              FormAction.TextChanged(
                  id = id,
                  text = text)
            }
            .subscribe(viewModel)
      }
    }


    // State is handled on the main thread because it touches the menu, the result and finish.
    disposables += viewModel.observeState()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe { state ->
          if (submitEnabled != state.allowSubmit) {
            // Only a change in allowSubmit redraws the menu, not every state.
            submitEnabled = state.allowSubmit
            invalidateOptionsMenu()
          }

          state.response?.let {
            // Each state with a response replaces the pending result, so the last such state
            // before finish decides what the caller receives.
            setResult(RESULT_OK, Intent().putExtra("EXTRA_FORM_DIALOG_RESPONSE", it))
          }

          if (state.close) {
            finish()
          }
        }
  }

  override fun onStop() {
    // Clearing rather than disposing leaves the container reusable, so onStart can subscribe
    // again.
    disposables.clear()
    super.onStop()
  }

  companion object
}
