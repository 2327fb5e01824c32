package com.evernote.messages;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.obnevio.R;

/**
 * A dialog in the message card style: a title, the caller's content and a row of text buttons
 * (negative ones first, positive ones last). A button does not close the dialog by itself: its
 * listener decides.
 */
public class CardDialog extends Dialog {

    private final TextView titleView;
    private final ViewGroup contentContainer;
    private final ViewGroup buttonBar;

    public CardDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.card_dialog);
        titleView = findViewById(R.id.card_dialog_title);
        contentContainer = findViewById(R.id.card_dialog_content);
        buttonBar = findViewById(R.id.card_dialog_buttons);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        titleView.setText(title);
        titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
    }

    /** Shows the view below the title, in place of any earlier content. */
    public void setContent(View content) {
        contentContainer.removeAllViews();
        contentContainer.addView(content);
    }

    /** Adds a button at the end of the row and returns it (to enable or disable it). */
    public TextView addPositiveButton(int textRes, View.OnClickListener listener) {
        TextView button = createButton(textRes, listener);
        buttonBar.addView(button);
        return button;
    }

    /** Adds a button at the start of the row and returns it. */
    public TextView addNegativeButton(int textRes, View.OnClickListener listener) {
        TextView button = createButton(textRes, listener);
        buttonBar.addView(button, 0);
        return button;
    }

    private TextView createButton(int textRes, View.OnClickListener listener) {
        Button button = new Button(getContext(), null, android.R.attr.borderlessButtonStyle);
        button.setText(textRes);
        button.setOnClickListener(listener);
        return button;
    }
}
