/*
 * A progress dialog with a looping spinner and a message line, built from its own layout in
 * onCreate. setMessage calls made before the view exists are held and applied once it is created.
 */
package com.evernote.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obnevio.R;

public class LoadingDialog extends AlertDialog {

  private Context context;
  private TextView messageView;
  private CharSequence pendingMessage;

  public LoadingDialog(Context context) {
    super(context, R.style.Theme_ProgressDialog);
    this.context = context;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    View content = LayoutInflater.from(context)
        .inflate(R.layout.en_progress, null);
    messageView = (TextView) content.findViewById(R.id.message);
    MaterialProgressSpinner progressSpinner =
        (MaterialProgressSpinner) content.findViewById(R.id.progress);
    progressSpinner.setRepeat(true);
    progressSpinner.start();
    // setView runs before super.onCreate, which builds the dialog around this content.
    setView(content);
    if (pendingMessage != null)
      messageView.setText(pendingMessage);
    super.onCreate(savedInstanceState);
  }

  @Override
  public void setMessage(CharSequence message) {
    // Before onCreate, messageView is still null, so only the latest message is kept in
    // pendingMessage.
    if (messageView != null)
      messageView.setText(message);
    else
      pendingMessage = message;
  }
}
