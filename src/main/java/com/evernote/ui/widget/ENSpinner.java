package com.evernote.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * The app's spinner: every constructor ends in init(context, attrs), where subclasses (the sharing
 * permissions spinner) read their attributes and set their adapter.
 */
public class ENSpinner extends AppCompatSpinner {

    public ENSpinner(Context context) {
        super(context);
        init(context, null);
    }

    public ENSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ENSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Set-up run once by every constructor (attrs is null for a spinner made in code). The plain
     * spinner needs none; subclasses override it and call super.
     */
    protected void init(Context context, AttributeSet attrs) {
    }

    /** Horizontal placement of the drop-down list against the spinner (Gravity.LEFT/START by default). */
    private int dropDownGravity = Gravity.START;

    /**
     * Sets where the drop-down list lines up with the spinner: Gravity.RIGHT/END puts the list's right
     * edge under the spinner's right edge, CENTER_HORIZONTAL centres it, anything else keeps the left edge.
     * Applied each time the list opens, from the list's width then.
     */
    public void setDropDownGravity(int gravity) {
        dropDownGravity = gravity;
    }

    public int getDropDownGravity() {
        return dropDownGravity;
    }

    @Override
    public boolean performClick() {
        if (getPopupContext() != null && dropDownGravity != Gravity.START && dropDownGravity != Gravity.LEFT) {
            int listWidth = getDropDownWidth() > 0 ? getDropDownWidth() : measureDropDownWidth();
            int free = getWidth() - listWidth;
            int horizontal = Gravity.getAbsoluteGravity(dropDownGravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
            if (horizontal == Gravity.RIGHT) {
                setDropDownHorizontalOffset(free);
            } else if (horizontal == Gravity.CENTER_HORIZONTAL) {
                setDropDownHorizontalOffset(free / 2);
            } else {
                setDropDownHorizontalOffset(0);
            }
        }
        return super.performClick();
    }

    /** The widest drop-down row of the adapter (a wrap-content list is as wide as it). */
    private int measureDropDownWidth() {
        SpinnerAdapter adapter = getAdapter();
        if (adapter == null) {
            return getWidth();
        }
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int widest = 0;
        View row = null;
        int lastType = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            int type = adapter.getItemViewType(i);
            if (type != lastType) {
                row = null;
                lastType = type;
            }
            row = adapter.getDropDownView(i, row, this);
            if (row.getLayoutParams() == null) {
                row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            row.measure(widthSpec, heightSpec);
            widest = Math.max(widest, row.getMeasuredWidth());
        }
        return widest;
    }
}
