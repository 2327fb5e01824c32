/*
 * Help dialog that spotlights the enter-edit-mode control and explains PDF markup, with an arrow
 * image as its body. Back press, tapping outside and the confirm button all close it: the button
 * dismisses, while the other two cancel.
 */
package app.markup.help;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.evernote.help.HelpDialog;
import com.evernote.help.RectSpotlightView;
import com.obnevio.R;

public class MarkupIntroDialog extends HelpDialog {

  public MarkupIntroDialog(Activity ctx) {
    super(ctx);
    setStyle(DialogStyle.defaultStyle());
    setCancelable(true);
    setCanceledOnTouchOutside(true);
    // The spotlight target is looked up by view id in the passed activity, so that activity must
    // contain enter_edit_mode.
    addSpotlight(new RectSpotlightView.RectSpotlightTarget(ctx, R.id.enter_edit_mode));
    setButtonText(R.string.markup_got_it);
    // 0 equals View.VISIBLE, showing the confirm button.
    setButtonVisibility(0);
    setButtonListener(new HelpDialog.HelpDialogListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // Dismisses rather than cancels, so confirming is distinguishable from backing out.
        dismiss();
      }
    });
    setTitle(R.string.markup_pdf_title_into);
    setDescription(R.string.markup_pdf_description_intro);

    LayoutInflater inflater = getLayoutInflater();
    View contentView = inflater.inflate(R.layout.document_plus_arrow, null);
    setBodyView(contentView);
  }


  @Override
  public void onBackPressed() {
    cancel();
  }
}
