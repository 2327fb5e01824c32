/*
 * Hosts a BindMobileFragment in an activity that closes when its close icon or surrounding mask is
 * tapped, while clicks inside the bind container are consumed. The fragment gets a RemoteApi stub
 * that reports not logged in, returns 0 from pushChanges and answers each JSON request with an
 * empty object. Fragments are switched by hiding the current one and then adding or showing the
 * target, with currentFragment tracking which one is visible.
 */
package com.obnevio.bindmobile.sample

import android.app.Activity
import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.obnevio.R
import com.obnevio.bindmobile.databinding.LayoutActivityBindSampleBinding
import com.obnevio.bindmobile.fragment.BindMobileFragment
import com.obnevio.bindmobile.vm.BindMobileViewModel
import io.reactivex.Single
import logging3.Timber as Logger
import network.RemoteApi
import org.json.JSONObject

class BindSampleActivity: AppCompatActivity() {

    companion object {
        const val DEFAULT_STATE = 0
    }

    /**
     * Null until onCreate inflates the layout.
     */
    private var binding: LayoutActivityBindSampleBinding? = null

    private var currentFragment: Fragment? = null

    private val TAG = BindSampleActivity::class.java.simpleName

    private val bindVM by viewModels<BindMobileViewModel>()

    private val bindCallback = object : RemoteApi {


        override fun removeAccount(account: String) {
            TODO("Not yet implemented")
        }

        override fun dispatchEvent(action: Int, vararg args: Any) {

        }

        override fun isLoggedIn(): Boolean = false

        override fun pushChanges(mobile: String): Int  = 0

        override fun startLogin(activity: Activity) {

        }

        override fun getJson(requestUrl: String): Single<JSONObject> {
            // fromCallable defers building the empty object until subscription.
            return Single.fromCallable {
               JSONObject()
            }
        }

        override fun postJson(requestUrl: String, jsonBody: String): Single<JSONObject> {
            return Single.fromCallable {
                JSONObject()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = LayoutActivityBindSampleBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        binding?.closeIcon?.setOnClickListener {
            finish()
        }
        binding?.maskLayout?.setOnClickListener {
            finish()
        }
        // Swallows clicks on the container
        binding?.bindContainer?.setOnClickListener {
        }
        // The callback is set inside apply before the fragment is added, so it is already in place
        // when the fragment's lifecycle starts.
        switchFragment(BindMobileFragment().apply {
            callback = bindCallback
        })
    }

    private fun switchFragment(targetFragment: Fragment) {
        // The message string is built only when level 4 is loggable.
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "Mobile_Bind: $TAG switchFragment targetFragment=$targetFragment, curFragment=$currentFragment")
        }
        supportFragmentManager.beginTransaction().run {
            // On the first call currentFragment is null, so nothing is hidden.
            currentFragment?.let { hide(it) }
            // An already-added fragment is only shown, so switching to it again does not add a
            // second instance under the same tag.
            if (!targetFragment.isAdded) {
                add(R.id.container_bind, targetFragment, targetFragment.javaClass.name)
            } else {
                show(targetFragment)
            }
            currentFragment = targetFragment
            // Allows the commit even after the activity state has been saved, but the change may
            // be lost on restore.
            commitAllowingStateLoss()
        }
    }


    override fun finish() {
        super.finish()
        // Zero animation resources turn off the exit transition right after finishing.
        overridePendingTransition(0, 0)
    }

}
