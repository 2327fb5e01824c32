package mr

/**
 * Marks a helper that screens lines of text (MindMapUtils.acceptAll, a static). It asks nothing of
 * the implementer: a static member cannot override one here.
 */
interface StringArrayPredicate
