/*
 * Turns permission state changes into data-warehouse analytics events under the category
 * "internal_android_permissions", with the state as the action and the permission as the label.
 * Requests to ask for a permission are ignored.
 */
package com.evernote.client.analytics;

import android.text.TextUtils;

import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionHelper;

public class PermissionStateListener implements PermissionHelper.PermissionCallback {
    public PermissionStateListener() {
        PermissionHelper.getInstance();
    }

    @Override // com.evernote.android.permission.PermissionManager.Listener
    public void onAskForPermission(Permission permission) {
    }

    @Override // com.evernote.android.permission.PermissionManager.Listener
    public void onPermissionStateChange(Permission permission, PermissionHelper.PermissionResult state) {
        String permissionLabel;
        // Maps by enum ordinal, so the labels depend on the declaration order of Permission; any
        // ordinal past 8 gets no label, and no event is sent.
        int ordinal = permission.ordinal();
        String action = null;
        if (ordinal == 0) {
            permissionLabel = "permissions_calendar";
        } else if (ordinal == 1) {
            permissionLabel = "permissions_camera";
        } else if (ordinal == 2) {
            permissionLabel = "permissions_contacts";
        } else if (ordinal == 3) {
            permissionLabel = "permissions_location";
        } else if (ordinal == 4) {
            permissionLabel = "permissions_voice";
        } else if (ordinal == 5) {
            permissionLabel = "permissions_phone_state";
        } else if (ordinal == 6) {
            permissionLabel = "permissions_sensors";
        } else if (ordinal == 7) {
            permissionLabel = "permissions_sms";
        } else if (ordinal == 8) {
            permissionLabel = "permissions_storage";
        } else {
            permissionLabel = null;
        }
        if (!TextUtils.isEmpty(permissionLabel)) {
            // Also mapped by ordinal: states past 2 leave the action null, and nothing is tracked.
            // For example, permission ordinal 1 with state ordinal 1 sends action
            // "permission_denied" with label "permissions_camera".
            int stateOrdinal = state.ordinal();
            if (stateOrdinal == 0) {
                action = "permission_granted";
            } else if (stateOrdinal == 1) {
                action = "permission_denied";
            } else if (stateOrdinal == 2) {
                action = "permission_explained";
            }
            if (action != null) {
                AnalyticsTracker.trackDataWarehouseEvent("internal_android_permissions", action, permissionLabel, 0);
            }
        }
    }
}
