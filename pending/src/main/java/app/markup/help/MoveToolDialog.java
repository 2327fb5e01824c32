/*
 * Help dialog explaining the move tool, whose body is a WebView playing an animation from a
 * bundled HTML asset. The WebView is configured before loading, and MoveTouchFilter swallows drag
 * events on it so the animation cannot be panned.
 */
package app.markup.help;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import com.evernote.help.HelpDialog;
import com.obnevio.R;

public class MoveToolDialog extends HelpDialog {

  public MoveToolDialog(Activity ctx) {
    super(ctx);
    setStyle(DialogStyle.defaultStyle());
    setCancelable(true);
    setCanceledOnTouchOutside(true);
    setTitle(R.string.markup_pdf_title_move_tool);
    setDescription(R.string.markup_pdf_description_move_tool);

    // animation showing the move tool

    LayoutInflater inflater = getLayoutInflater();

    View view = inflater.inflate(R.layout.document_fling_animation, null);

    WebView webview = view.findViewById(R.id.document_animation);
    // Script and file-URL access let the local asset page run and load its sibling files from
    // android_asset.
    webview.getSettings().setJavaScriptEnabled(true);
    webview.getSettings().setAllowFileAccessFromFileURLs(true);
    webview.getSettings().setLoadsImagesAutomatically(true);
    webview.getSettings().setSupportZoom(false);
    webview.setHorizontalScrollBarEnabled(false);
    webview.setVerticalScrollBarEnabled(false);
    // Drag events are consumed here so the user cannot scroll or pan the animation.
    webview.setOnTouchListener(new MoveTouchFilter(this));
    webview.loadUrl("file:///android_asset/Pan_Zoom.html");

    this.setBodyView(view);
  }


  @Override
  public void onBackPressed() {
    cancel();
  }
}
