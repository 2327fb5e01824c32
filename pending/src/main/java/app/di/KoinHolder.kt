package app.di

import app.di.DefaultKoin
import org.koin.core.Koin

interface KoinHolder {
    /**
     * Default returns the shared DefaultKoin instance; implementers may override it.
     */
    fun getKoin(): Koin = DefaultKoin.getDefaultKoin()
}
