package com.obnevio.discoveryinxiang.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.obnevio.R;
import com.obnevio.discoveryinxiang.model.TagInfo;

/**
 * One tag of the tags page: a rounded label with the tag's name.
 */
public class TagView extends AppCompatTextView {

    public TagView(Context context) {
        super(context);
        int horizontal = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        int vertical = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        setPadding(horizontal, vertical, horizontal, vertical);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        setTextColor(0xFF333333);
        setBackgroundResource(R.drawable.everhub_tag_bg);
    }

    /** Shows the tag's name. */
    public void setTagInfo(TagInfo tag) {
        setText(tag == null ? null : tag.name);
    }
}
