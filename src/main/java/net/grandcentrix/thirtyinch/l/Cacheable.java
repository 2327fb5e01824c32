/*
 * Empty marker interface, implemented by StateFileCache.
 */
package net.grandcentrix.thirtyinch.l;

public interface Cacheable {
}
