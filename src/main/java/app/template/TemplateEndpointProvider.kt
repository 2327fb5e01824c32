/*
 * Supplies a TemplateEndpoint to code that needs template service addresses.
 */
package app.template

interface TemplateEndpointProvider {
    fun getEndpoint(): TemplateEndpoint
}
