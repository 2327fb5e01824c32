/*
 * Inflates markup_save_edit_bar into this FrameLayout and sends taps to the registered listener.
 * The edit button and edit text call onEditClicked, and the title calls onBackPressed.
 * setWriteable and setNotWritable show or hide both edit controls together.
 */
package com.evernote.markup.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evernote.ui.markup.MarkupPDFActivity;
import com.obnevio.R;

public class ReadModeBar extends FrameLayout implements View.OnClickListener {

    public interface Listener {

    }

    private View editButton;
    private TextView titleView;
    private View editTextView;
    private Listener listener;

    public ReadModeBar(Context context) {
        super(context);
        initViews();
    }

    public ReadModeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ReadModeBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Each constructor calls this, so the three view fields are set before any other method runs.
     * Passing this as the root attaches the inflated layout to the bar, and the lookups search
     * that layout.
     */
    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.markup_save_edit_bar, this);
        editButton = view.findViewById(R.id.edit);
        titleView = (TextView) view.findViewById(R.id.title);
        editTextView = view.findViewById(R.id.edit_text);
        editButton.setOnClickListener(this);
        titleView.setOnClickListener(this);
        editTextView.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // With no listener, taps do nothing; this is also the case after detach clears it.
        if (listener == null) {
            return;
        }
        // The listener is cast to MarkupPDFActivity, so only that activity can be registered. Any
        // registered view other than the two edit controls, which here is only the title, counts
        // as back.
        if (view == editButton || view == editTextView) {
            ((MarkupPDFActivity)listener).onEditClicked();
        } else {
            ((MarkupPDFActivity)listener).onBackPressed();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dropping the listener on detach means a bar that is attached again ignores taps until
        // setListener is called again.
        if (listener != null) {

            listener = null;
        }

    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setNotWritable() {
        // INVISIBLE hides the controls but keeps their space, so the title keeps its position.
        editButton.setVisibility(View.INVISIBLE);
        editTextView.setVisibility(View.INVISIBLE);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setWriteable() {
        editButton.setVisibility(View.VISIBLE);
        editTextView.setVisibility(View.VISIBLE);
    }
}
