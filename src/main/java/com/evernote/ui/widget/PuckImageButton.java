/*
 * Builds a compound button by inflating an icon and a label into itself and styling both from XML
 * attributes. Both turn the disabled color when the button is disabled. The colors read at
 * construction are kept in fields so that setEnabled(true) can restore them.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.evernote.task.util.AndroidUtils;
import com.obnevio.R;

public class PuckImageButton extends LinearLayout {

    private TextView labelView;
    private EvernoteTextView iconView;
    private int labelColor;
    private int iconColor;

    public PuckImageButton(Context context) {
        this(context, null);
    }

    public PuckImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Clears the skip-drawing flag a ViewGroup sets by default, so this layout's own drawing
        // runs.
        setWillNotDraw(false);
        setClickable(true);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        // Attaching to this makes the icon and the label direct children of the button, so the
        // findViewById calls below can find them.
        inflater.inflate(R.layout.puck_image_button, this, true);

        iconView = (EvernoteTextView) findViewById(R.id.icon);
        labelView = (TextView) findViewById(R.id.text);

        Resources.Theme theme = context.getTheme();
        TypedArray a = theme.obtainStyledAttributes(attrs, AndroidUtils.tapAnimationAttrs, 0, 0);
        try {
            // attribute indices: 2 = icon, 5 = label, 7 = label color, 3 = icon color, 6 = center label
            iconView.setText(a.getString(2));
            labelView.setText(a.getString(5));

            // The label color defaults to white, and the icon falls back to the label color, so
            // setting only the label color tints both.
            labelColor = a.getColor(7, Color.WHITE);
            labelView.setTextColor(labelColor);

            iconColor = a.getColor(3, labelColor);
            iconView.setTextColor(iconColor);

            if(a.getBoolean(6, false)) {
                labelView.setGravity(Gravity.CENTER_HORIZONTAL);
            } else {
                labelView.setGravity(Gravity.START);
            }
        } finally {
            a.recycle();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Clickability follows the enabled state, so a disabled button also stops taking taps.
        setClickable(enabled);

        if (!enabled) {
            int disabledColor = getResources().getColor(R.color.disabled_menu_text);

            labelView.setTextColor(disabledColor);
            iconView.setTextColor(disabledColor);
        } else {
            labelView.setTextColor(labelColor);
            iconView.setTextColor(iconColor);
        }
    }

    /**
     * Only the label text changes; the icon keeps its attribute value.
     */
    public void setLabel(@StringRes int resId) {
        labelView.setText(resId);
    }

    public void setLabel(CharSequence text) {
        labelView.setText(text);
    }
}
