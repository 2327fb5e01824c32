/*
 * Registers CyriLin dependencies with Koin: single instances of the command API, built through
 * ApiFactory, and of a common repository, plus five view model definitions that each take one
 * injected argument.
 */
package com.obnevio.di.cyrilin

import com.obnevio.cyrilin.ble.MarkerCommandApi
import com.obnevio.cyrilin.excerpt.vm.EMExcerptEditViewModel
import com.obnevio.cyrilin.excerpt.vm.EMExcerptListViewModel
import com.obnevio.cyrilin.excerpt.vm.EMExcerptRemoveViewModel
import com.obnevio.cyrilin.excerpt.vm.EMExcerptSyncViewModel
import com.obnevio.cyrilin.home.vm.CyriLinHomeViewModel
import com.obnevio.cyrilin.repository.CyriLinCommonRepository
import org.koin.core.module.Module as DependencyModule
import factory.ApiFactory
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

object CyriLinDi {

    @JvmField
    val module: DependencyModule = module {

        // The command API instance is created by the factory, not constructed directly
        single { ApiFactory().create(MarkerCommandApi::class.java) }

        single { CyriLinCommonRepository() }

        // get() resolves the argument by its expected parameter type, and a missing definition
        // throws when the view model is requested.
        viewModel {
            CyriLinHomeViewModel(get())
        }

        viewModel {
            EMExcerptEditViewModel(get())
        }

        viewModel {
            EMExcerptListViewModel(get())
        }

        viewModel {
            EMExcerptSyncViewModel(get())
        }

        viewModel {
            EMExcerptRemoveViewModel(get())
        }
    }
}
