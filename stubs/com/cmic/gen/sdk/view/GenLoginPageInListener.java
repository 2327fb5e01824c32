// Stand-in for the China Mobile one-tap login SDK's com.cmic.gen.sdk.view.GenLoginPageInListener: told when the
// SDK's login page has been shown.
package com.cmic.gen.sdk.view;

public interface GenLoginPageInListener {
    void onLoginPageInComplete(String resultCode);
}
