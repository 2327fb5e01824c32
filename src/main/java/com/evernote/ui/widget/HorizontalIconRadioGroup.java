package com.evernote.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of RadioButtonView children of which one at a time is checked (the widget settings' bar
 * styles). The children report their toggles through a RadioGroupCheckListener.
 */
public class HorizontalIconRadioGroup extends LinearLayout {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(HorizontalIconRadioGroup root, int newCheckedId);
    }

    /** Set on every child; the child reaches the group through it. */
    public static class RadioGroupCheckListener implements RadioButtonView.OnCheckedChangeWidgetListener {
        final HorizontalIconRadioGroup radioGroup;

        RadioGroupCheckListener(HorizontalIconRadioGroup radioGroup) {
            this.radioGroup = radioGroup;
        }
    }

    /** The id of the checked child, -1 while none is. */
    int checkedId = -1;
    /** True while the group itself changes its children, so their toggles don't report back. */
    boolean updatingCheck;
    private final RadioGroupCheckListener childListener = new RadioGroupCheckListener(this);
    private OnCheckedChangeListener onCheckedChangeListener;

    public HorizontalIconRadioGroup(Context context) {
        super(context);
    }

    public HorizontalIconRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof RadioButtonView) {
            ((RadioButtonView) child).setOnCheckedChangeWidgetListener(childListener);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        onCheckedChangeListener = listener;
    }

    /** Checks the child with this id (unchecking the one before) and tells the listener of a change. */
    public void setCheckedId(int id) {
        if (!updatingCheck) {
            updatingCheck = true;
            if (checkedId != -1 && checkedId != id) {
                setChildChecked(checkedId, false);
            }
            setChildChecked(id, true);
            updatingCheck = false;
        }
        boolean changed = checkedId != id;
        checkedId = id;
        if (changed && onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(this, id);
        }
    }

    void setChildChecked(int id, boolean checked) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getId() == id && child instanceof RadioButtonView) {
                ((RadioButtonView) child).setChecked(checked);
            }
        }
    }
}
