/*
 * Handles the last intro page's show-me-how button by starting WidgetFleShowMeHowActivity from the
 * fragment's activity with request code 0, so its result returns there.
 */
package com.evernote.ui.widgetfle;

import android.content.Intent;
import android.view.View;

class ShowMeHowClickListener implements View.OnClickListener {

    final WidgetFleFragment fragment;

    ShowMeHowClickListener(WidgetFleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent showMeHowIntent = new Intent(fragment.mActivity, WidgetFleShowMeHowActivity.class);
        fragment.mActivity.startActivityForResult(showMeHowIntent, 0);
    }
}
