/*
 * Holds the selected tab index in LiveData for observers sharing this ViewModel.
 */
package com.obnevio.main.view

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

class MainTabIndexModel(application: Application) : AndroidViewModel(application) {
    val tabIndex: MutableLiveData<Int> = MutableLiveData();
}
