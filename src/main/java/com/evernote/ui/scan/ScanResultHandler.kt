/*
 * Declares an empty class with no members or behavior of its own.
 */
package com.evernote.ui.scan

class ScanResultHandler
