/*
 * Extends KoinHolder so implementers also expose a Koin Scope.
 */
package app.di

import org.koin.core.scope.Scope

interface KoinScopeHolder : KoinHolder {
    val scope : Scope
}
