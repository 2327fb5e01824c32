/*
 * Builds a clickable option view from an inflated layout holding an icon, an optional custom view,
 * a selector image and a label, styled from XML attributes in the constructor. A click toggles the
 * checked state through setChecked, which shows or hides the selector and, when a group listener
 * is set, tells the owning HorizontalIconRadioGroup which child is checked. The group's
 * updatingCheck flag stops nested setChecked calls from updating the group again.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evernote.task.util.AndroidUtils;
import com.obnevio.R;

public class RadioButtonView extends FrameLayout
{
    Context context;
    View rootView;
    protected FrameLayout viewContainer;
    protected ImageView iconView;
    protected ImageView selectorView;
    protected OnCheckedChangeWidgetListener listener = null;
    protected TextView text = null;
    protected boolean checked = false;

    /**
     * Declares no methods, but setChecked casts any registered listener to
     * HorizontalIconRadioGroup.RadioGroupCheckListener, so any other implementation throws
     * ClassCastException on the next check change.
     */
    public interface OnCheckedChangeWidgetListener
    {

    }

    public RadioButtonView(Context context)
    {
        this(context, null);
    }

    public RadioButtonView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public RadioButtonView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs);
        this.context = context;
        setClickable(true);
        setEnabled(true);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true the inflater returns this view, so rootView is this and the
        // lookups below search the inflated children. getLayoutId runs during construction, so a
        // subclass override cannot rely on its own instance fields, which are not yet set.
        rootView = inflater.inflate(getLayoutId(), this, true);
        viewContainer = (FrameLayout)rootView.findViewById(R.id.view_container);
        iconView = (ImageView)rootView.findViewById(R.id.icon);
        selectorView = (ImageView)rootView.findViewById(R.id.selector);
        text = (TextView)findViewById(R.id.text);
        // Indexes read below are 4 for the icon, 0 for the icon background, 5 for the selector, 2
        // for the label and 3 for its color; each setter runs only when its attribute is present.
        TypedArray a = context.obtainStyledAttributes(attrs, AndroidUtils.roundBadgeAttrs, defStyle, 0);
        Drawable iconDrawable = a.getDrawable(4);
        if (iconDrawable != null)
            setIconDrawable(iconDrawable);
        Drawable iconBackground = a.getDrawable(0);
        if (iconBackground != null)
            setIconBackground(iconBackground);
        Drawable selectorDrawable = a.getDrawable(5);
        if (selectorDrawable != null)
            setSelectorDrawable(selectorDrawable);
        String labelText = a.getString(2);
        if (labelText != null)
            setText(labelText);
        // Falls back to the label's current color, so without attribute 3 setTextColor reapplies
        // the same color.
        int labelTextColor = a.getColor(3, text.getCurrentTextColor());
        setTextColor(labelTextColor);
        a.recycle();
    }

    protected int getLayoutId()
    {
        return R.layout.radio_button_view;
    }

    public void setIconDrawable(Drawable resId)
    {
        if (viewContainer != null)
            viewContainer.removeAllViews();
        if (iconView != null)
            iconView.setImageDrawable(resId);
    }

    public void setIconDrawable(int resId)
    {
        setIconDrawable(context.getResources().getDrawable(resId));
    }

    public void setIconBackground(Drawable resId)
    {
        if (viewContainer != null)
            viewContainer.removeAllViews();
        if (iconView != null)
            iconView.setBackgroundDrawable(resId);
    }

    public void setIconBackground(int resId)
    {
        setIconBackground(context.getResources().getDrawable(resId));
    }

    public void setOnCheckedChangeWidgetListener(OnCheckedChangeWidgetListener listener)
    {
        this.listener = listener;
    }

    public void setView(View v)
    {
        if (viewContainer != null)
        {
            viewContainer.removeAllViews();
            viewContainer.addView(v, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        // With iconView null, later icon setters skip the icon but still clear the container.
        iconView = null;
    }

    public void setSelectorDrawable(Drawable drawable)
    {
        selectorView.setImageDrawable(drawable);
    }

    public void setText(String r)
    {
        if (text != null)
            text.setText(r);
    }

    public void setTextColor(int color)
    {
        if (text != null)
            text.setTextColor(color);
    }

    @Override
    public boolean performClick()
    {
        // The state flips before super.performClick, so click listeners already see the new value.
        setChecked(!checked);
        return super.performClick();
    }

    public void setChecked(boolean checked)
    {
        this.checked = checked;
        if (listener != null)
        {
            HorizontalIconRadioGroup.RadioGroupCheckListener radioGroupCheckListener =
                    (HorizontalIconRadioGroup.RadioGroupCheckListener) listener;

            // updatingCheck stays raised while setChildChecked runs, so any setChecked reached
            // during that call skips this block and only updates its own selector.
            if (!radioGroupCheckListener.radioGroup.updatingCheck)
            {
                radioGroupCheckListener.radioGroup.updatingCheck = true;
                // -1 means no child is checked yet. For example, with checkedId 5 and a click on
                // the view with id 7, child 5 is unchecked and checkedId becomes 7.
                if (radioGroupCheckListener.radioGroup.checkedId != -1) {

                    int id=this.getId();
                    if(id==radioGroupCheckListener.radioGroup.checkedId)
                        radioGroupCheckListener.radioGroup.setChildChecked(radioGroupCheckListener.radioGroup.checkedId, true);
                    else
                        radioGroupCheckListener.radioGroup.setChildChecked(radioGroupCheckListener.radioGroup.checkedId, false);
                }
                radioGroupCheckListener.radioGroup.updatingCheck = false;
                int id=this.getId();
                // Runs for either checked value, so the group records this id even when the view
                // was just unchecked.
                radioGroupCheckListener.radioGroup.setCheckedId(id);
            }
        }

        if (this.checked) {
            selectorView.setVisibility(View.VISIBLE);
        } else {
            selectorView.setVisibility(View.GONE);
        }
    }
}
