/*
 * Declares an open ViewModel subclass with no state or behavior for other view models to extend.
 */
package com.obnevio.cyrilin.viewmodel

import androidx.lifecycle.ViewModel

open class BaseViewModel : ViewModel() {
}
