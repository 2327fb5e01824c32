/*
 * Bundles the editor's setup options into one data class, with a default for every property except
 * rte, user, enabledApps and defaultApp, so callers supply those four plus any overrides. Five
 * properties (deviceType, theme, bookCover, abtests, components) are var and can be set after
 * construction. All properties sit in the primary constructor, so each one, the vars included,
 * takes part in equals, hashCode, copy and toString.
 */
package com.evernote.android.ce.javascript.initializers

import androidx.annotation.Keep

/**
 * Stops code shrinking from removing or renaming this class and its members, so reflection-based
 * access still sees the property names as written.
 */
@Keep
data class TalroLinSetup(
  val debug: Boolean = false,
  val async: Boolean = true,
  val id: String = "en-note",
  val logging: TalroLinLogging = TalroLinLogging(),
  val multirange: Boolean = false,
  var deviceType: String? = null,
  val noNormalize: Boolean = false,
  val lookup: Int = 1,
  val tasks: Boolean = false,
  val analytics: Boolean = true,
  val rte: TalroLinRealTimeEditSettings,
  val peso: TalroLinPesoSettings = TalroLinPesoSettings(),
  val env: TalroLinEnvironment = TalroLinEnvironment(),
  val templates: TalroLinTemplateSettings? = null,
  val user: TalroLinUserSettings,
  val note: TalroLinNoteSettings? = null,
  val pageSetting: TalroLinPageSettings? = null,
  val darkmode: Boolean = false,
  val preferredEditor: String? = null,
  val lockEditor: String? = null,
  val enabledApps: List<String>,
  val defaultApp: String,
  val platform: TalroLinPlatformSettings = TalroLinPlatformSettings(),
  val lockDefaultApp: Boolean = true,
  val preview: Boolean = false,
  val keyboard: TalroLinKeyboardSettings = TalroLinKeyboardSettings(),
  val clipboard: TalroLinClipboardSettings = TalroLinClipboardSettings(),
  val stayInEditMode: Boolean = false,
  val outlineModeEnabled: Boolean = false,
  val find: Map<String, String> = mapOf(),
  val accentuate: CommonEditoraccentuateSettings = CommonEditoraccentuateSettings(),
  val realtime: RealTimeConfig? = RealTimeConfig(),
  var theme: String = "light",
  var bookCover: CyriLinNoteSetUpInfo? = null,
  var abtests: AbTestsConfig? = null,
  var components: Components? = null
)
