package com.evernote.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A tooltip shown once over a view: the given content in a popup that a tap on it or outside it closes.
 * Show it with {@link #showAsDropDown(View, int, int)} under its anchor.
 */
public class TooltipPopup extends PopupWindow {

    public TooltipPopup(Context context, View content) {
        super(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // A background is needed for outside touches to close the popup.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setTouchable(true);
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        if (context != null) {
            setElevation(context.getResources().getDisplayMetrics().density * 4);
        }
    }
}
