/*
 * Declares the injection entry point that supplies dependencies to a
 * ThirdPartyIntegrationProvider.
 */
package com.evernote.provider

interface ThirdPartyIntegrationProviderComponent {
    fun inject(provider: ThirdPartyIntegrationProvider)
}
