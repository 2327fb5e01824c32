package com.obnevio.notebook.viewmodel

import androidx.lifecycle.ViewModel

/**
 * The notebook screen's view model: NotebookActivity makes it in onCreate, so that it lives as long
 * as the screen. It holds no state of its own.
 */
class NotebookViewModel : ViewModel()
