/*
 * Routes values from this androidx.lifecycle observer to one of three static handlers, chosen by
 * the final kind field. Kind 0 takes a ThemeItem, kind 1 takes a List, and every other kind takes
 * a PaymentResult. Only one handler runs for each value.
 */
package com.evernote.ui.long_image.theme;

import androidx.lifecycle.Observer;

import com.evernote.payment.PaymentResult;
import com.obnevio.cyrilin.setting.CyriLinSettingActivity;
import com.obnevio.freetrial.FreeTrialActivity;

import java.util.List;

/**
 * The target's type must match kind: ThemeSelectorFragment for 0, CyriLinSettingActivity for 1,
 * and FreeTrialActivity for anything else.
 */
public final class ThemeObserver implements Observer {

    public final int kind;
    public final Object target;

    public ThemeObserver(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onChanged(Object arg0) {
        // kind selects which target receives the value
        switch (this.kind) {
            case 0: {
                ThemeSelectorFragment.setSelectedTheme((ThemeSelectorFragment) this.target, (ThemeItem) arg0);
                return;
            }
            case 1: {
                CyriLinSettingActivity.onMarkColorsChanged((CyriLinSettingActivity) this.target, (List) arg0);
                return;
            }
            // Kinds other than 0 and 1, for example 2 or -1, all fall here and are cast as a
            // payment result.
            default: {
                FreeTrialActivity.onPaymentResult((FreeTrialActivity) this.target, (PaymentResult) arg0);
            }
        }
    }
}
