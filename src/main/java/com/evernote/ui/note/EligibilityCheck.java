/*
 * Single-method contract that reports whether something is eligible.
 */
package com.evernote.ui.note;

public interface EligibilityCheck {
    boolean isEligible();
}
