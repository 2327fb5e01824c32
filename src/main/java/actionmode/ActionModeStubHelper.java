package actionmode;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.ViewStubCompat;

/**
 * Puts the toolbar's action mode bar back to its first state: the bar that an action mode
 * inflated from its ViewStubCompat is replaced by a fresh stub, so the next action mode inflates a
 * new bar.
 */
public final class ActionModeStubHelper {

    private ActionModeStubHelper() {
    }

    /**
     * Replaces the inflated action mode bar of the activity by the stub.
     */
    public static void removeStub(Activity activity, ViewStubCompat stub) {
        if (stub == null || stub.getParent() != null) {
            return;
        }
        View bar = activity.findViewById(stub.getInflatedId());
        if (bar == null || !(bar.getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup parent = (ViewGroup) bar.getParent();
        int index = parent.indexOfChild(bar);
        parent.removeViewInLayout(bar);
        parent.addView(stub, index, bar.getLayoutParams());
    }

    /**
     * A new stub like the given one (same id, layout and inflated id), not yet in a layout.
     */
    public static ViewStubCompat copyStub(Activity activity, ViewStubCompat stub) {
        if (stub == null) {
            return null;
        }
        ViewStubCompat copy = new ViewStubCompat(activity, null);
        copy.setId(stub.getId());
        copy.setLayoutResource(stub.getLayoutResource());
        copy.setInflatedId(stub.getInflatedId());
        return copy;
    }
}
