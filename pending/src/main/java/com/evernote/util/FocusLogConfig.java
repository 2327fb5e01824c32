package com.evernote.util;

public class FocusLogConfig {

    /**
     * Logger under the fixed tag FocusLogger instead of a class name.
     */
    protected static final LogHolder.Logger2 LOG = LogHolder.Logger2.forTag("FocusLogger");
}
