package oa;

import android.content.Context;
import android.provider.Settings;

import androidx.fragment.app.Fragment;

/**
 * Sets the transitions of the fragments a screen swaps in and out. A screen holds one only while the
 * system animations are on ({@link #create}); without it the fragments are swapped with no transition.
 */
public class FragmentTransitions {

    /** A fragment that slides in: {@link #getAnimationDirection()} is the edge it comes from (a Gravity edge), 0 for none. */
    public interface FragmentWithAnimation {
        int getAnimationDirection();
    }

    /** The helper, or null when the user turned the system's animations off (animator duration scale 0). */
    public static FragmentTransitions create(Context context) {
        float scale = Settings.Global.getFloat(context.getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 1f);
        return scale == 0f ? null : new FragmentTransitions();
    }

    /** Gives the fragment the transition for all four moves (enter, exit, reenter, return); null clears them. */
    public static void applyTransition(Fragment fragment, Object transition) {
        if (fragment == null) {
            return;
        }
        fragment.setEnterTransition(transition);
        fragment.setExitTransition(transition);
        fragment.setReenterTransition(transition);
        fragment.setReturnTransition(transition);
    }
}
