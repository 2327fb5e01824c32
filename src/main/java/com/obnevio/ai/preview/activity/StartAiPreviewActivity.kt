/*
 * Hosts a four-step guide whose visible page follows an integer state from the view model.
 * onCreate wires the close controls, sets the initial state and then observes it. onStateChanged
 * maps states 0 to 3 to fragments and switches the container to the chosen one in a single
 * transaction. Fragments are tagged by class name and toggled with hide and show rather than
 * replaced.
 */
package com.obnevio.ai.preview.activity

import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.obnevio.R
import com.obnevio.ai.preview.fragment.BindMobileAIPreviewGuideFragment
import com.obnevio.ai.preview.fragment.SetOccupationAIPreviewGuideFragment
import com.obnevio.ai.preview.fragment.StartAIPreviewGuideFragment
import com.obnevio.ai.preview.fragment.StartEndAIPreviewGuideFragment
import com.obnevio.ai.preview.vm.StartAiPreviewViewModel
import com.obnevio.databinding.LayoutActivityStartAiPreviewBinding
import logging3.Timber as Logger

class StartAiPreviewActivity : AppCompatActivity() {

    private val logTag: String = "StartAiPreviewActivity"

    private val viewModel: StartAiPreviewViewModel by viewModels()

    private var binding: LayoutActivityStartAiPreviewBinding? = null

    private var currentFragment: Fragment? = null

    /**
     * Passing 0 for both animations closes the screen with no exit transition.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val inflated = LayoutActivityStartAiPreviewBinding.inflate(layoutInflater)
        binding = inflated
        setContentView(inflated.root)

        binding?.ivClose?.setOnClickListener {
            finish()
        }

        // Tapping the area outside the container closes the guide, while taps inside are caught by
        // the container's own listener below.
        binding?.rootLayout?.setOnClickListener {
            finish()
        }

        /**
         * 为了弹事这里所有的点击事件，并且不走当前页面里其它按钮的响应事件
         * */
        binding?.containerAiPreview?.setOnClickListener {

        }

        // Requests the starting step before observing, so the first page is shown through the same
        // observer path as later steps.
        viewModel.goInitState()

        // 控制页面切换
        viewModel.state.observe(this) { onStateChanged(it) }
    }

    /** The guide step to show: 0 to 3 pick the step's fragment; any other value leaves the current page. */
    private fun onStateChanged(state: Int?) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(
                4, null, null,
                "AI_PREVIEW: $logTag initObserver mStartAIPreviewGuideState fragmentIndex=$state"
            )
        }
        // Looking up by class-name tag reuses a fragment the manager already holds, such as one
        // restored after recreation, so a step never gets a second copy. For example, state 2
        // finds or creates the bind-mobile page.
        val fragment = when (state) {
            0 -> {
                supportFragmentManager.findFragmentByTag(StartAIPreviewGuideFragment::class.java.name)
                    ?: StartAIPreviewGuideFragment()
            }

            1 -> {
                supportFragmentManager.findFragmentByTag(SetOccupationAIPreviewGuideFragment::class.java.name)
                    ?: SetOccupationAIPreviewGuideFragment()
            }

            2 -> {
                supportFragmentManager.findFragmentByTag(BindMobileAIPreviewGuideFragment::class.java.name)
                    ?: BindMobileAIPreviewGuideFragment()
            }

            3 -> {
                supportFragmentManager.findFragmentByTag(StartEndAIPreviewGuideFragment::class.java.name)
                    ?: StartEndAIPreviewGuideFragment()
            }

            else -> null
        }

        if (Logger.isLoggable(4, null)) {
            Logger.log(
                4, null, null,
                "AI_PREVIEW: $logTag switchFragment targetFragment=$fragment, curFragment=$currentFragment"
            )
        }

        if (fragment != null) {
            supportFragmentManager.beginTransaction().apply {
                // Every other fragment in the guide container is hidden, so moving from step 0 to
                // 1 hides the start page and leaves only the occupation page visible.
                supportFragmentManager.fragments
                    .filter { it !== fragment && it.id == R.id.container_ai_preview }
                    .forEach { hide(it) }
                // A fragment that is already added may still be hidden from an earlier switch, so
                // it is shown. A new one is added under the same tag the lookup uses.
                if (fragment.isAdded) {
                    show(fragment)
                } else {
                    add(
                        R.id.container_ai_preview,
                        fragment,
                        fragment.javaClass.name
                    )
                }
                // Kept for the log line above; hiding goes by the fragment manager's fragments.
                currentFragment = fragment
            }.commitAllowingStateLoss()
        }
    }

    companion object {
        /** The guide step, as the state observer handles it. */
        @JvmStatic
        fun onStateChanged(activity: StartAiPreviewActivity, state: Int?) = activity.onStateChanged(state)
    }
}
