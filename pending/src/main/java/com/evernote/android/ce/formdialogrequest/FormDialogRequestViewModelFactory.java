package com.evernote.android.ce.formdialogrequest;

import com.evernote.android.ce.event.FormDialogRequest;

public final class FormDialogRequestViewModelFactory implements factory.Provider {
  private final provider.Provider<FormDialogRequest> requestProvider;

  public FormDialogRequestViewModelFactory(provider.Provider<FormDialogRequest> requestProvider) {
    this.requestProvider = requestProvider;
  }

  @Override
  public Object get() {
    // Each get() builds a new view model for the current FormDialogRequest.
    return new FormDialogRequestViewModel(requestProvider.get());
  }
}
