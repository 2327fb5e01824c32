package kotlinx.coroutines

object z_2 {
    // The parent argument is not used; the result never has a parent.
    @JvmStatic
    fun a(
        parent: r1_2?,
        flags: Int
    ): x_2<Any?> {
        // flags is ignored too, and each call builds a new y_2.
        return y_2(null)
    }
}
