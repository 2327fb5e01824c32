package com.evernote.util

/**
 * A holder for one value that callers can read and replace from inside listeners (a local
 * captured by anonymous objects, as the public-link settings dialog keeps its selected row).
 */
class MutableValue<T>(var value: T)
