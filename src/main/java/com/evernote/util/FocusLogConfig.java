/*
 * Holds one shared logger that writes under the FocusLogger tag.
 */
package com.evernote.util;

import logging2.Logger2;

public class FocusLogConfig {

    protected static final Logger2 LOG = Logger2.forTag("FocusLogger");
}
