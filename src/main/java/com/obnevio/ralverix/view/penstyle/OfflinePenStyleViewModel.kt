/*
 * Offline pen style state; PenStyleManager changes it without persisting anything.
 */
package com.obnevio.ralverix.view.penstyle

import android.app.Application

class OfflinePenStyleViewModel(application: Application) : BasePenStyleViewModel(application)
