/*
 * Reacts to the current notebook's offline switch. If the account may use offline notebooks, the
 * notebook's offline flag is set to the switch state and a toast confirms the new state. Otherwise
 * the switch is reset when turned on, and an upsell is shown.
 */
package com.evernote.ui;

import android.widget.CompoundButton;

import com.evernote.util.AccountUtils;
import com.evernote.util.ToastUtils;
import com.evernote.util.FeatureGate.FeatureType;
import com.obnevio.R;

class OfflineNotebookCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final NoteListFragment fragment;

    OfflineNotebookCheckedListener(NoteListFragment fragment) {
        this.fragment = fragment;
    }

    public void onCheckedChanged(CompoundButton button, boolean checked) {
        String guid = this.fragment.getCurrentNotebookGuid();
        if (!AccountUtils.features().canUseFeature(this.fragment.mActivity, FeatureType.OFFLINE_NOTEBOOK, this.fragment.getAccount())) {
            if (checked) {
                // The switch is set back to off before the upsell, so it never stays on for an
                // account without the feature; turning it off does nothing.
                this.fragment.offlineSwitch.setCheckedDontNotify(false);
                this.fragment.getAccount().notebookUtil().showOfflineUpsell(this.fragment.mActivity, this.fragment, 2131, NoteListFragment.LOG, guid);
                return;
            }
            return;
        }
        this.fragment.getAccount().notebookUtil().setNotebookOffline(guid, this.fragment.isLinked, checked);
        ToastUtils.show(this.fragment.mActivity.getString(checked ? R.string.notebook_available_offline : R.string.notebook_unavailable_offline), 1);
    }
}
