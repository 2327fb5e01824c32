/*
 * Combines three rule outcomes into one flag that is true only when all three succeeded.
 */
package com.evernote.task.ui.presenter

object AllRulesSucceededFunction: (Boolean, Boolean, Boolean) -> Boolean {
    override fun invoke(originalRuleSuccess: Boolean, firstRfcRuleSuccess: Boolean, secondRfcRuleSuccess: Boolean): Boolean {
        return originalRuleSuccess && firstRfcRuleSuccess && secondRfcRuleSuccess
    }

}
