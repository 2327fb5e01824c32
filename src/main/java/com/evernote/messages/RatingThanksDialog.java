/*
 * Shows the rating thank-you layout; the done button only finishes the activity.
 */
package com.evernote.messages;

import android.os.Bundle;
import android.view.View;

import com.evernote.ui.EvernoteActivity;
import com.obnevio.R;

public class RatingThanksDialog extends EvernoteActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ratings_thank_you_dialog_layout);
    findViewById(R.id.done_button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
  }
}
