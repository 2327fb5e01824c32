/*
 * Opens a share-permission dialog when the share screen's permission picker is clicked. It hides
 * the choices that the activity's pendingSettings forbid and preselects the activity's current
 * privilegeLevel. The activity holds the shared state: the dialog reads privilegeLevel on open,
 * and the OK handler writes privilegeLevel and permissionPickerText on confirm. Cancel only
 * dismisses the dialog and changes nothing.
 */
package com.evernote.ui.notebook;

import android.view.View;

import app.image.SharePrivilege;

import com.obnevio.R;

/**
 * This is the {@link View.OnClickListener} that pops up the share permissions dialog
 * for the notebook sharing flow.
 */
class NotebookSharePermissionsListener implements View.OnClickListener {

    /**
     * Owning screen; the click handlers read and write its pendingSettings, privilegeLevel and
     * permissionPickerText fields directly.
     */
    final NotebookShareActivity activity;

    NotebookSharePermissionsListener(NotebookShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        final SharePermissionDialog dialog = new SharePermissionDialog(activity, activity.getResources().getString(R.string.share_permissions));

        // The stop-sharing row is always hidden here, so this picker only ever changes a privilege
        // level.
        dialog.setOptionVisibility(R.id.stop_sharing, View.GONE);

        // Hide the options that the notebook's settings do not allow
        if (activity.pendingSettings != null) {
            // Reached only when pendingSettings is non-null; with null settings all three
            // privilege rows stay visible.
            if (activity.pendingSettings.isNoSetFullAccess()) {
                dialog.setOptionVisibility(R.id.can_edit_n_invite, View.GONE);
            }
            if (activity.pendingSettings.isNoSetModify()) {
                dialog.setOptionVisibility(R.id.can_edit, View.GONE);
            }
            if (activity.pendingSettings.isNoSetReadPlusActivity()) {
                dialog.setOptionVisibility(R.id.can_view, View.GONE);
            }
        }

        // Preselect the current privilege level of the notebook
        switch (activity.privilegeLevel) {
            case FULL_ACCESS:
                dialog.setRadioSelection(true, false, false, false);
                break;
            case MODIFY_NOTEBOOK_PLUS_ACTIVITY:
                dialog.setRadioSelection(false, true, false, false);
                break;
            // Both read levels share the third radio, the can_view row; any other level leaves the
            // radios as the dialog built them.
            case READ_NOTEBOOK:
            case READ_NOTEBOOK_PLUS_ACTIVITY:
                dialog.setRadioSelection(false, false, true, false);
                break;
            default:
                break;
        }

        dialog.show();
        // The OK and cancel listeners capture the final dialog so they can read selectedId and
        // dismiss it on a later button click.
        dialog.setOkListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Assign the new privilege level
                switch (dialog.selectedId) {
                    case R.id.can_edit_n_invite:
                        activity.privilegeLevel = SharePrivilege.FULL_ACCESS;
                        activity.permissionPickerText.setText(R.string.can_edit_and_invite);
                        break;
                    case R.id.can_edit:
                        activity.privilegeLevel = SharePrivilege.MODIFY_NOTEBOOK_PLUS_ACTIVITY;
                        activity.permissionPickerText.setText(R.string.can_edit);
                        break;
                    // This row always stores READ_NOTEBOOK_PLUS_ACTIVITY. For example, a notebook
                    // opened at READ_NOTEBOOK preselects the third radio, and pressing OK on
                    // can_view moves it to READ_NOTEBOOK_PLUS_ACTIVITY.
                    case R.id.can_view:
                        activity.privilegeLevel = SharePrivilege.READ_NOTEBOOK_PLUS_ACTIVITY;
                        activity.permissionPickerText.setText(R.string.can_view);
                        break;
                    // With no known row selected, the level and label stay unchanged, but the
                    // dialog still closes below.
                    default:
                        break;
                }
                dialog.dismiss();
            }
        });

        dialog.setCancelListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }
}
