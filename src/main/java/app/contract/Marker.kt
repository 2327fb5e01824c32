package app.contract

/**
 * Tag interface: a type implementing it declares itself as carrying no data of its own
 * (EmptyCipherParameters in app.util4).
 */
interface Marker
