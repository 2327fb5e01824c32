/*
 * Event with a single isSSC flag that defaults to false; the book-search fragment finishes its
 * activity on receiving one.
 */
package com.obnevio.cyrilin.excerpt.event

import androidx.annotation.Keep

@Keep
class NewExcerptEvent(val isSSC: Boolean = false)
