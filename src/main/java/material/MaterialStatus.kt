package material

/**
 * The publishing state of a material, by the status number the material service gives it: in
 * production, kept as history (an older version still usable), or rescinded (withdrawn, no
 * longer to be used or downloaded).
 */
enum class MaterialStatus(val status: Int) {
    PRODUCTION(1),
    HISTORY(2),
    RESCIND(3),
}
