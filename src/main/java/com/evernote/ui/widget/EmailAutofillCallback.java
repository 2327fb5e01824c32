package com.evernote.ui.widget;

import android.util.SparseArray;
import android.view.autofill.AutofillValue;

/**
 * Lets a view report autofill results and whether an email was among them.
 */
public interface EmailAutofillCallback {

  /**
   * Receives autofilled values.
   *
   * @param value  the autofilled values
   */
  void onAutofill(SparseArray<AutofillValue> value);

  /**
   * @return true if an email has been autofilled, false otherwise
   */
  boolean hasAutofilledEmail();
}
