/*
 * Enumerates content kinds with optional integer codes and maps an index back to its kind.
 */
package com.obnevio.everscan

enum class ContentKind(val value: Int? = null) {

    EXCERPT(0),
    VOCABULARY(1),
    RECORDING(2),
    GA_TRACKER(3),
    UNKNOWN;

    companion object {

        fun fromOrdinal(value: Int): ContentKind {

            val kinds = ContentKind.values()
            for (kind in kinds) {
                // Matches on ordinal, not value, so 4 gives UNKNOWN and any other unmatched index,
                // such as -1 or 9, also gives UNKNOWN.
                if (kind.ordinal == value) {
                    return kind
                }
            }

            return UNKNOWN
        }
    }
}
