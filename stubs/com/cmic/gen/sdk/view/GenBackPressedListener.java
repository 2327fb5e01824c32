// Stand-in for the China Mobile one-tap login SDK's com.cmic.gen.sdk.view.GenBackPressedListener: told when the
// user backs out of the SDK's login page.
package com.cmic.gen.sdk.view;

public interface GenBackPressedListener {
    void onBackPressed();
}
