/*
 * Inflates a static layout for the course section and holds no state or logic.
 */
package com.obnevio.discoveryinxiang

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.obnevio.R
import com.obnevio.base.BaseFragment

class EverHubCollegeFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view is not attached here, since the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.ever_hub_college_fragment, container, false)
    }

}
