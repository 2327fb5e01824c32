package com.evernote.ui.tiers;

import android.view.View;

/**
 * The two price options' radio buttons are not in a RadioGroup: a click checks the clicked one
 * and unchecks the other, so exactly one price stays chosen.
 */
class RadioClickListener implements View.OnClickListener {
    final SubscriptionPickerDialog dialog;

    RadioClickListener(SubscriptionPickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        boolean firstClicked = view == dialog.firstOption.radioButton;
        dialog.firstOption.radioButton.setChecked(firstClicked);
        dialog.secondOption.radioButton.setChecked(!firstClicked);
    }
}
