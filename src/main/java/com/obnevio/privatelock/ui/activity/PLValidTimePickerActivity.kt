/*
 * Lists the private lock valid-time choices. onCreate attaches a ValidTimeAdapter with a vertical
 * LinearLayoutManager to the RecyclerView, then loads the private_lock_valid_time integer array
 * and passes it to setItems. The adapter then draws each option and marks the one that matches the
 * stored time.
 */
package com.obnevio.privatelock.ui.activity

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.ui.EvernoteFragmentActivity
import com.obnevio.R

class PLValidTimePickerActivity : EvernoteFragmentActivity() {
    companion object {
        const val DEFAULT_CODE = 0
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_plvalid_time_picker
    }

    override fun isPinLockable(): Boolean {
        return false
    }

    /**
     * Lazy, so the one adapter is created on first use in onCreate, and that same instance
     * receives setItems.
     */
    private val adapter by lazy { ValidTimeAdapter() }
    override fun initToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = getString(R.string.private_lock_valid_time_title)
        toolbar.navigationIcon = ContextCompat.getDrawable(this, R.drawable.ic_back_green)
        toolbar.setNavigationOnClickListener { finish() }
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.yxcommon_day_ff333333_7))
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.app_bar))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<RecyclerView>(R.id.rcv_valid_time).apply {
            adapter = this@PLValidTimePickerActivity.adapter
            layoutManager = LinearLayoutManager(this@PLValidTimePickerActivity)
        }
        // The array holds minutes, with 0 as the special entry, which is how ValidTimeAdapter
        // reads each value.
        val time = resources.getIntArray(R.array.private_lock_valid_time).toList()
        adapter.setItems(time)
    }
}
