package text

/** A string or its default when it is null (the calendar's title comparators). */
object StringDefaults {
  @JvmStatic
  fun orDefault(value: String?, default: String): String = value ?: default
}
