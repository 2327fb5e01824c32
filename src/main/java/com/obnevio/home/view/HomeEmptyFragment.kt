/*
 * Shows a fixed empty-state layout for the home screen and holds no state or logic beyond
 * inflating it, not attached to the container.
 */
package com.obnevio.home.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.obnevio.R
import com.obnevio.base.BaseFragment

class HomeEmptyFragment : BaseFragment() {

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?):
      View? {
    return inflater.inflate(R.layout.fragment_home_empty, container, false)
  }

}
