package app.canvas

/**
 * Registers the round-rect drawing implementation.
 */
class RoundRectRegistrar : BaseStaticInitializer() {
    override fun initStatic() {
        // PostRunnable then draws rounded rectangles through this drawer.
        PostRunnable.setRoundRectCallback(RoundRectDrawer())
    }
}
