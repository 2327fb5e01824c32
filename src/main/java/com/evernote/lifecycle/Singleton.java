/*
 * Single-constant enum whose INSTANCE is created once when the enum class is initialized; it
 * declares no behavior.
 */
package com.evernote.lifecycle;

public enum Singleton
{
    INSTANCE;
}
