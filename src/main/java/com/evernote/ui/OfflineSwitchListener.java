/*
 * Reacts to the offline switch in the new-notebook dialog. When the account may use offline
 * notebooks, the switch state is stored in offlineEnabled for the submit. Otherwise the switch is
 * forced back off and the upgrade prompt is shown.
 */
package com.evernote.ui;

import android.view.View;
import android.widget.CompoundButton;

import com.evernote.util.AccountUtils;
import com.evernote.util.FeatureGate;

class OfflineSwitchListener implements CompoundButton.OnCheckedChangeListener {

    OfflineSwitchListener(NotebookNameDialogFactory factory) {
        this.factory = factory;
    }

    final NotebookNameDialogFactory factory;

    @Override
    public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
        if (!AccountUtils.features().canUseFeature(factory.activity,
                FeatureGate.FeatureType.OFFLINE_NOTEBOOK, factory.account)) {
            if (isChecked) {
                factory.offlineSwitch.setCheckedDontNotify(false);
            }
            factory.upgradeView.setVisibility(View.VISIBLE);
        } else {
            factory.offlineEnabled = isChecked;
        }
    }
}
