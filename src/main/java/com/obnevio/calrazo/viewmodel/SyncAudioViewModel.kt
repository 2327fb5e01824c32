/*
 * Declares an AndroidViewModel tied to the Application, with no members of its own.
 */
package com.obnevio.calrazo.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel

class SyncAudioViewModel(application: Application) : AndroidViewModel(application) {

}
