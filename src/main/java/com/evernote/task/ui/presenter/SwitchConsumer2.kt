/*
 * Forwards each value a reactive stream delivers to a target, picked by the integer kind given at
 * construction. For kinds 0 through 12 the target is used as a one-argument function and called
 * with the value, and its return is discarded. For any other kind the target is used as a
 * WaveDataLoader and receives the value as a list of doubles. Both fields are fixed at
 * construction, so one instance always takes the same branch.
 */
package com.evernote.task.ui.presenter

import com.evernote.ui.SplitTestPreferenceActivity
import com.evernote.ui.workspace.members.WorkspaceMembersFragment
import com.obnevio.calrazo.upgrade.FirmwareUpgrader
import com.obnevio.note.composer.richtext.editor.WaveDataLoader
import com.obnevio.jalnolix.sync.NodeGraphSyncService
import io.reactivex.functions.Consumer

/**
 * Dispatches the consumed value according to the kind it was created with.
 */
class SwitchConsumer2(@JvmField val target: Any?, @JvmField val kind: Int) : Consumer<Any?> {
    /**
     * Called once per emitted item. A target that does not match the type its kind expects fails
     * with a ClassCastException when the item arrives, not when the consumer is built.
     */
    override fun accept(o: Any?) {
        // Example: kind 4 with a target that logs its input logs each item. Kind 20 sends each
        // item to deliverWaveData instead.
        when (kind) {

            0 -> {
                val receiver = target
                // The generic cast checks only that the target is a one-argument function, so
                // parameter type mismatches show up inside the call.
                @Suppress("UNCHECKED_CAST")
                (receiver as (Any?) -> Any?).let { function ->
                    function(o)
                }
            }
            1 -> {
                val receiver = target
                val defaultIndex = SplitTestPreferenceActivity.DEFAULT_INDEX
                @Suppress("UNCHECKED_CAST")
                (receiver as (Any?) -> Any?).let { function ->
                    function(o)
                }
            }
            2 -> {
                val receiver = target
                @Suppress("UNCHECKED_CAST")
                (receiver as (Any?) -> Any?).let { function ->
                    function(o)
                }
            }
            3 -> {
                val receiver = target
                @Suppress("UNCHECKED_CAST")
                (receiver as (Any?) -> Any?).let { function ->
                    function(o)
                }
            }
            4 -> {
                val receiver = target
                @Suppress("UNCHECKED_CAST")
                (receiver as (Any?) -> Any?).let { function ->
                    function(o)
                }
            }
            5 -> {
                val receiver = target
                @Suppress("UNCHECKED_CAST")
                (receiver as (Any?) -> Any?).let { function ->
                    function(o)
                }
            }
            6 -> {
                val receiver = target
                @Suppress("UNCHECKED_CAST")
                (receiver as (Any?) -> Any?).let { function ->
                    function(o)
                }
            }
            7 -> {
                val receiver = target
                @Suppress("UNCHECKED_CAST")
                (receiver as (Any?) -> Any?).let { function ->
                    function(o)
                }
            }
            8 -> {
                val receiver = target
                val upgrader = FirmwareUpgrader
                @Suppress("UNCHECKED_CAST")
                (receiver as (Any?) -> Any?).let { function ->
                    function(o)
                }
            }
            9 -> {
                val receiver = target
                @Suppress("UNCHECKED_CAST")
                (receiver as (Any?) -> Any?).let { function ->
                    function(o)
                }
            }
            10 -> {
                val receiver = target
                @Suppress("UNCHECKED_CAST")
                (receiver as (Any?) -> Any?).let { function ->
                    function(o)
                }
            }
            11 -> {
                val receiver = target
                @Suppress("UNCHECKED_CAST")
                (receiver as (Any?) -> Any?).let { function ->
                    function(o)
                }
            }
            // This is the last function-call kind; every kind above 12, and any negative one, goes
            // to the WaveDataLoader branch.
            12 -> {
                val receiver = target
                @Suppress("UNCHECKED_CAST")
                (receiver as (Any?) -> Any?).let { function ->
                    function(o)
                }
            }
            else -> (target as WaveDataLoader).deliverWaveData(o as List<Double>)
        }
    }
}
