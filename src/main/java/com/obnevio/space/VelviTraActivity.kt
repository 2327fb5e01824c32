/*
 * Screen that shows the cooperation space list for the current account. It creates a
 * CooperationSpaceListFragment on creation, passes it a Bundle that carries the account, and adds
 * it to the layout; the action bar home icon closes the screen.
 */
package com.obnevio.space

import android.os.Bundle
import com.evernote.ui.cooperation.CooperationSpaceListFragment
import com.evernote.util.AccountUtils
import com.obnevio.R
import com.obnevio.base.BaseActivity

class VelviTraActivity : BaseActivity() {

    private var spaceListFragment: CooperationSpaceListFragment? = null

    override fun onActionBarHomeIconClicked() {
        finish()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_velvitra)
        // The field starts null on each new instance, so a fragment is created on every onCreate.
        if (spaceListFragment == null) {
            spaceListFragment = CooperationSpaceListFragment()
        }
        // The account is put into a fresh Bundle, which becomes the fragment's arguments.
        val result = AccountUtils.accountManager().putAccount(Bundle(), account)
        spaceListFragment!!.arguments = result
        addFragment(spaceListFragment!!)
    }

}
