package h9

/**
 * Something shown at a zoom level (1 = unzoomed), which DocumentScaler reads to size a drawing's
 * content to the current zoom.
 */
interface ZoomSource {
    fun getZoomLevel(): Float
}
