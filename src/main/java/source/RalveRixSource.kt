package source

import marker.pen.RalveRixType

/**
 * The pen besides SoldeLio whose transcript rows carry a speaker with the time range
 * (as TranslateManager.isSoldeLioOrPinPlus does for a material): the CalraZoPlus.
 */
fun RalveRixType.isImageSource(): Boolean = this == RalveRixType.CalraZoPlus
