/*
 * Adapts a two-argument function to the detail fragment's device-name update, passing both
 * arguments on as strings.
 */
package com.obnevio.ralverix.notebook;

/**
 * 设备名称修改后的回调
 */
public final class DetailFragmentCallback implements app.functional.BinaryFunction {

    public final RalveRixDetailFragment fragment;

    public DetailFragmentCallback(RalveRixDetailFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public final Object invoke(Object p1, Object p2) {

        // Both arguments are cast to String, so any other type throws ClassCastException here.
        RalveRixDetailFragment.updateDeviceName(fragment, (String) p1, (String) p2);
        return kotlin.Unit.INSTANCE;
    }
}
