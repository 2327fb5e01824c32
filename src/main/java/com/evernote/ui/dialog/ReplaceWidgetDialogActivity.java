/*
 * Simple dialog with a fixed title, a message, the app icon and an OK button that closes it.
 */
package com.evernote.ui.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evernote.util.DrawableUtil;
import com.obnevio.R;

public class ReplaceWidgetDialogActivity extends CustomDialogActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // All base fields are set before setupViews, which reads them. The message and icon come
      // after it because setupViews inflates the layout they live in.
      layoutId = R.layout.refer_to_widget_app_dialog_layout;

      title = getString(R.string.replace_widget_dialog_title);

      positiveText = getString(R.string.ok);
      positiveListener = new View.OnClickListener(){
        @Override
        public void onClick(View arg0) {
          finish();
        }
      };

      setupViews();

      ((TextView)findViewById(R.id.message)).setText(R.string.replace_widget_dialog_message);
      ((ImageView) findViewById(R.id.widget_icon)).setImageDrawable(DrawableUtil.getAppIcon(this));
    }
}
