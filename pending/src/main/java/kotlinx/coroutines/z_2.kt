package kotlinx.coroutines

object z_2 {
    // The result is a child of parent (when given), so cancelling parent cancels it.
    @JvmStatic
    fun a(
        parent: r1_2?,
        flags: Int
    ): x_2<Any?> {
        // flags is ignored, and each call builds a new y_2.
        return y_2(parent)
    }
}
