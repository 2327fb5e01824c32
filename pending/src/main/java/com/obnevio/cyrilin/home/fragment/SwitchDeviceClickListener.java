/*
 * Click listener that forwards the click and a stored payload to a static handler chosen by kind:
 * 0 goes to a device row handler, any other kind to MainActivity's promotion handler.
 */
package com.obnevio.cyrilin.home.fragment;

import android.view.View;

import com.obnevio.cyrilin.ble.model.CyriLinDeviceInfoEntity;
import com.obnevio.main.activity.MainActivity;

public final class SwitchDeviceClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object payload;

    /**
     * target and payload must match the types the chosen branch casts them to, or onClick throws
     * ClassCastException.
     */
    public SwitchDeviceClickListener(Object target, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                CyriLinSwitchFragment.DeviceAdapter.DeviceViewHolder.onDeviceItemClick(
                        (CyriLinSwitchFragment.DeviceAdapter.DeviceViewHolder) this.target,
                        (CyriLinDeviceInfoEntity) this.payload, view);
                return;
            default:
                MainActivity.onPromotionFloatingClick((MainActivity) this.target, (String) this.payload, view);
                return;
        }
    }
}
