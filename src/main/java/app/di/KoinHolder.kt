package app.di

import org.koin.core.context.GlobalContext
import org.koin.core.Koin

interface KoinHolder {
    /**
     * Default returns the shared global Koin (GlobalContext); implementers may override it.
     */
    fun getKoin(): Koin = GlobalContext.get()
}
