/*
 * Supplies a fresh PreviewComponent builder when resolved through ComponentResolver.
 */
package app.preview

interface PreviewComponentProvider {
  fun createBuilder(): PreviewComponent.PreviewComponentBuilder
}
