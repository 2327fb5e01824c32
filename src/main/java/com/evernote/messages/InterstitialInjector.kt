/*
 * Injects dependencies into the interstitial activity. Its builder takes the activity and then
 * builds the injector.
 */
package com.evernote.messages

interface InterstitialInjector {
    fun inject(activity: InterstitialActivity)

    interface InjectorBuilder {
        fun withActivity(activity: InterstitialActivity): InjectorBuilder

        fun build(): InterstitialInjector
    }
}
