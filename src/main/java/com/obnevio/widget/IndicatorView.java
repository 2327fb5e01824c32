/*
 * Row of ImageView dots marking which page is current. setCount rebuilds one plain ImageView per
 * page, and updateSelection gives the dot at the chosen position the selected drawable and every
 * other dot the unselected one, applying the margin at the same time. Drawables and margin come
 * from defaults, XML attributes or the two setters.
 */
package com.obnevio.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.evernote.task.util.AndroidUtils;
import com.evernote.ui.helper.DisplayUtils;
import com.obnevio.R;

public class IndicatorView extends LinearLayout {

    private Drawable selectedDrawable;
    private Drawable unselectedDrawable;
    private int margin;

    public IndicatorView(Context context) {
        super(context);
        init(context, null);
    }


    public IndicatorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public IndicatorView(Context context, @Nullable AttributeSet attrs, int defStyleAt) {
        super(context, attrs, defStyleAt);
        init(context, attrs);
    }

    /**
     * Defaults are the two trial indicator drawables and an 8 dp margin. XML attributes override
     * them, read by index from viewPagerIndicatorAttrs as 0 margin, 1 selected, 2 unselected; an
     * absent drawable attribute keeps the default.
     */
    private void init(Context context, AttributeSet attrs) {
        margin = DisplayUtils.dpToPx(8);
        Drawable defaultSelected = ContextCompat.getDrawable(context, R.drawable.trial_indicator_selected);
        Drawable defaultUnselected = ContextCompat.getDrawable(context, R.drawable.trial_indicator_unselected);
        selectedDrawable = defaultSelected;
        unselectedDrawable = defaultUnselected;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, AndroidUtils.viewPagerIndicatorAttrs);
            Drawable selectDrawable = a.getDrawable(1);
            Drawable unSelectDrawable = a.getDrawable(2);
            int margin = (int) a.getDimension(0, DisplayUtils.dpToPx(8));
            if (selectDrawable != null) {
                selectedDrawable = selectDrawable;
            }
            if (unSelectDrawable != null) {
                unselectedDrawable = unSelectDrawable;
            }
            this.margin = margin;
            a.recycle();
        }
    }


    /**
     * Selection is judged by identity with the current selectedDrawable. An out-of-range position
     * gives a null child whose NullPointerException is caught and reported as false, as is a
     * ClassCastException from a non-ImageView child.
     */
    public boolean isSelectedAt(int postion) {
        try {
            ImageView imageView = (ImageView) getChildAt(postion);
            Drawable drawable = imageView.getDrawable();
            return drawable != null && drawable == selectedDrawable;
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * The index wraps by modulo, so with 5 dots position 7 selects dot 2; a negative position such
     * as -1 gives -1 and leaves every dot unselected. With no children the loop never runs, so no
     * modulo by zero occurs.
     */
    public void updateSelection(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            ImageView imageView = (ImageView) getChildAt(i);
            LayoutParams layoutParams = (LayoutParams) imageView.getLayoutParams();
            layoutParams.setMargins(margin, margin, margin, margin);
            int index = position % getChildCount();
            if (i == index) {
                imageView.setImageDrawable(selectedDrawable);
            } else {
                imageView.setImageDrawable(unselectedDrawable);
            }
        }
    }


    public void setCount(int count) {
        this.removeAllViews();
        for (int i = 0; i < count; i++) {
            ImageView imageView = new ImageView(getContext());
            addView(imageView);
        }
        this.invalidate();
    }


    /**
     * Only the stored drawable changes; existing dots keep their old image until updateSelection
     * runs again.
     */
    public void setSelectDrawable(Drawable drawable) {
        selectedDrawable = drawable;
        this.invalidate();
    }


    public void setUnSelectDrawable(Drawable drawable) {
        unselectedDrawable = drawable;
        this.invalidate();
    }
}
