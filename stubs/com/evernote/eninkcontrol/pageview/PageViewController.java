// Stand-in for the ink control's PageViewController (com.evernote.eninkcontrol.pageview): the controller
// of an ink page view, which gets the keys first while ink is open.
package com.evernote.eninkcontrol.pageview;

import android.view.KeyEvent;

public abstract class PageViewController {

    /** True when the controller used the key. */
    public abstract boolean handleKeyDown(int keyCode, KeyEvent event);
}
