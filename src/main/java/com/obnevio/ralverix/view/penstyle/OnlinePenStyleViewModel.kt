/*
 * Online pen style state; PenStyleManager persists its changes per user, and the dialog observes
 * it.
 */
package com.obnevio.ralverix.view.penstyle

import android.app.Application

class OnlinePenStyleViewModel(application: Application) : BasePenStyleViewModel(application)
