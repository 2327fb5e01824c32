/*
 * Dagger factory that makes a new FormDialogRequestViewModel on each get(), passing the
 * FormDialogRequest its provider supplies at that time.
 */
package com.evernote.android.ce.formdialogrequest;

import com.evernote.android.ce.event.FormDialogRequest;

public final class FormDialogRequestViewModelFactory implements dagger.internal.Factory {
  private final javax.inject.Provider<FormDialogRequest> requestProvider;

  public FormDialogRequestViewModelFactory(javax.inject.Provider<FormDialogRequest> requestProvider) {
    this.requestProvider = requestProvider;
  }

  @Override
  public Object get() {
    return new FormDialogRequestViewModel(requestProvider.get());
  }
}
