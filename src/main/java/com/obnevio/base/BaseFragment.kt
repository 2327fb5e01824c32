/*
 * Base fragment that manages two independent child slots, a general one and a note one. Each slot
 * is switched by hiding the previous child and adding or showing the next in a given container.
 */
package com.obnevio.base

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.NewNoteFragment
import org.jetbrains.anko.AnkoLogger

open class BaseFragment : EvernoteFragment(), AnkoLogger {

    companion object {
        @JvmStatic
        val fragmentTag: String = BaseFragment::class.java.name
    }

    var currentChildFragment: Fragment? = null
    var noteChildFragment: Fragment? = null
        /**
         * Changed only by showNoteChildFragment and removeNoteFragments.
         */
        private set

    override fun getFragmentName(): String = BaseFragment.fragmentTag

    open fun removeNoteFragments(containerId: Int) {
        val transaction: FragmentTransaction = childFragmentManager.beginTransaction()
        // The tracked note child and every NewNoteFragment child are removed in a single
        // transaction, whichever container they sit in.
        noteChildFragment?.let {
            if (it.isAdded) {
                transaction.remove(it)
            }
        }

        val fragments = childFragmentManager.fragments
        fragments?.forEach { fragment ->
            if (fragment is NewNoteFragment<*>) {
                transaction.remove(fragment)
            }
        }

        noteChildFragment = null
        transaction.commitAllowingStateLoss()
    }

    open fun showChildFragment(fragment: Fragment, containerId: Int) {
        val transaction = childFragmentManager.beginTransaction()
        if (!fragment.isAdded) {
            currentChildFragment?.let { transaction.hide(it) }
            // replace removes whatever is already in that container, so the hide above matters
            // only when the current child lives in a different container.
            transaction.replace(containerId, fragment)
        } else {
            currentChildFragment?.let { transaction.hide(it) }
            transaction.show(fragment)
        }
        currentChildFragment = fragment
        transaction.commitAllowingStateLoss()
    }

    open fun showNoteChildFragment(fragment: Fragment, containerId: Int) {
        val transaction = childFragmentManager.beginTransaction()
        if (!fragment.isAdded) {
            noteChildFragment?.let { transaction.hide(it) }
            transaction.replace(containerId, fragment)
        } else {
            noteChildFragment?.let { transaction.hide(it) }
            transaction.show(fragment)
        }
        noteChildFragment = fragment
        transaction.commitAllowingStateLoss()
    }

    /**
     * Drops the views a subclass keeps looked up from its layout; subclasses call it when their
     * view is destroyed and clear their own caches here.
     */
    open fun clearViews() {}

    override fun getDialogId(): Int {
        return 0
    }

}
