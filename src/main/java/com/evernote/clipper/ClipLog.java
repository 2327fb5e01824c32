/*
 * Holds a shared logger, tagged "ClipLog", that other clipper classes write to.
 */
package com.evernote.clipper;

import logging2.Logger2;

public class ClipLog {
  protected static final Logger2 LOG = Logger2.forTag(ClipLog.class.getSimpleName());
}
