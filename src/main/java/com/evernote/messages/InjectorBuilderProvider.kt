/*
 * Lets a holder supply the builder that creates the interstitial injector.
 */
package com.evernote.messages

interface InjectorBuilderProvider {
    fun getInjectorBuilder(): InterstitialInjector.InjectorBuilder
}
