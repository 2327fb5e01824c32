/*
 * A CeEvent carrying a single required href string; unlike its siblings, it is not a data class.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class NodeImageOpenEvent(
  val href: String
): CeEvent()
