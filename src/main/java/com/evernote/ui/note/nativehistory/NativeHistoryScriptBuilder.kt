/*
 * Builds the JavaScript that starts the note editor page with rte turned off. buildInitScript
 * disables rte and drops its custom styles on a copy of the setup. It then puts a snippet in front
 * that injects a stylesheet and intercepts pointer, touch, mouse, click and context-menu events on
 * media elements, and appends CEInitHelper's init script.
 */
package com.evernote.ui.note.nativehistory

import com.evernote.android.ce.javascript.initializers.CEInitHelper
import com.evernote.android.ce.javascript.initializers.TalroLinRealTimeEditSettings
import com.evernote.android.ce.javascript.initializers.TalroLinSetup

internal object NativeHistoryScriptBuilder {
    /**
     * These names are rendered into the script as a JS array literal, e.g.
     * ["pointerdown","touchstart",...].
     */
    private val blockedEventTypes = listOf(
        "pointerdown",
        "touchstart",
        "mousedown",
        "click",
        "dblclick",
        "contextmenu"
    )

    fun buildInitScript(setup: TalroLinSetup): String {
        val cleanSetup = setup.copy(
            rte = setup.rte.copy(enabled = false, customStyles = null)
        )
        // The leading semicolon keeps the snippet a separate statement after any earlier script.
        // Listeners are added on window in the capture phase, so they run before handlers on the
        // target. stopPropagation then stops events inside .en-media-resource or img[data-hash],
        // but the default action is not prevented.
        return """
            ;(function() {
              var style = document.createElement('style');
              style.textContent = ${"'en-note{--block-selected-border-color:#f2f6f5}.darkMode en-note{--block-selected-border-color:#4d4d4d}en-note .en-media-image.selected img{border-color:transparent!important}.selected>.image-warp>.en-media-image{box-shadow:none!important}en-note .en-media-image .en-media-image__size-frame{opacity:0!important}'"};
              document.head.appendChild(style);
              var block = function(event) {
                var target = event.target;
                if (target && target.closest && target.closest('.en-media-resource,img[data-hash]')) {
                  event.stopPropagation();
                }
              };
              [${blockedEventTypes.joinToString(",") { "\"$it\"" }}].forEach(function(type) {
                window.addEventListener(type, block, true);
              });
            })();
        """.trimIndent() + "\n" + CEInitHelper.getCEInitScript(cleanSetup)
    }
}
