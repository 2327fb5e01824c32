/*
 * Forwards each value that this androidx.lifecycle observer receives to one of four static
 * handlers, chosen by the kind stored at construction. Both fields are final, so an instance
 * always routes to the same target. The value is cast to the type the chosen handler takes: a
 * List, Boolean, Long or FreeTrialPurchaseItem.
 */
package com.evernote.ui.long_image.theme;

import androidx.lifecycle.Observer;

import com.obnevio.cyrilin.setting.CyriLinSettingActivity;
import com.obnevio.calrazo.ui.CalraZoAudioDetailFragment;
import com.obnevio.freetrial.FreeTrialFragment;
import com.obnevio.freetrial.FreeTrialPurchaseItem;

import java.util.List;

/**
 * The constructor takes the target first, then kind. The target must be ThemeSelectorFragment for
 * 0, CyriLinSettingActivity for 1, CalraZoAudioDetailFragment for 2, and FreeTrialFragment
 * otherwise.
 */
public final class DispatchingObserver implements Observer {

    public final int kind;
    public final Object target;

    /**
     * The arguments come target first and kind second, which is the reverse of the field order.
     */
    public DispatchingObserver(Object arg1, int arg2) {
        this.kind = arg2;
        this.target = arg1;
    }

    @Override
    public final void onChanged(Object arg0) {
        // kind selects which target receives the value
        switch (this.kind) {
            case 0: {
                ThemeSelectorFragment.setTags((ThemeSelectorFragment) this.target, (List) arg0);
                break;
            }
            case 1: {
                CyriLinSettingActivity.onLeftHandModeChanged((CyriLinSettingActivity) this.target, (Boolean) arg0);
                break;
            }
            case 2: {
                CalraZoAudioDetailFragment.handleMarkTick((CalraZoAudioDetailFragment) this.target, (Long) arg0);
                break;
            }
            // Any kind outside 0 to 2, such as 3 or -1, lands here, so a target of another type
            // fails its cast instead of being ignored.
            default: {
                FreeTrialFragment.applyPurchaseItem((FreeTrialFragment) this.target, (FreeTrialPurchaseItem) arg0);
            }
        }
    }
}
