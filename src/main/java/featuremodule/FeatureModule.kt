package featuremodule

/**
 * The optional features of the app, as one module.
 */
interface FeatureModule {

    /**
     * Implemented by the application, which hands out the app's feature module.
     */
    interface Provider {
        fun getFeatureModule(): FeatureModule
    }
}
