/*
 * Supplies a PluralFormatter to whoever holds an implementation.
 */
package com.evernote.android.plurals

interface PluralFormatterProvider {
    fun getFormatter(): PluralFormatter
}
