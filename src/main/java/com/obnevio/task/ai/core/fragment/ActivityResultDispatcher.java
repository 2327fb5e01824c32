/*
 * Serves two activity-result registrations with one callback class, choosing the behaviour from
 * kind. Kind 0 hands an ActivityResult to TaskAIDialogFragment.onListPicked; any other kind hands
 * a permission result map to PermissionFragment. The stored fragment and the result must fit the
 * chosen kind, since both branches cast them directly.
 */
package com.obnevio.task.ai.core.fragment;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.fragment.app.Fragment;

import com.obnevio.task.util.PermissionFragment;

import java.util.Map;

public final class ActivityResultDispatcher implements ActivityResultCallback {
    public final int kind;
    public final Object target;

    public ActivityResultDispatcher(Fragment fragment, int kind) {
        this.kind = kind;
        this.target = fragment;
    }

    @Override
    public final void onActivityResult(Object result) {
        switch (kind) {
            case 0:
                TaskAIDialogFragment.onListPicked((TaskAIDialogFragment) target, (ActivityResult) result);
                return;
            default:
                PermissionFragment.Companion.onPermissionsResult((PermissionFragment) target, (Map) result);
                return;
        }
    }
}
