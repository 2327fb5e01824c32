package com.obnevio.ralverix.util

/**
 * The logical time given to the last online dot (RalveRixDotData.dotToRalveRixDot), kept so that
 * online dot times never repeat or go backwards.
 */
object DotTimeRecorder {
    var lastDotTime = 0L
}
