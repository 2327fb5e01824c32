package app.math

/**
 * A plane vector: a1 is its first component and a2 its second (app.util4.magnitude reads its length).
 */
class CeJsBridge(val a1: Double, val a2: Double)
