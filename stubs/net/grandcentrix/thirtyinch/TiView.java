// Stand-in for ThirtyInch (net.grandcentrix.thirtyinch), an MVP library: TiView, the marker of a view that a TiPresenter drives.
package net.grandcentrix.thirtyinch;

public interface TiView {
}
