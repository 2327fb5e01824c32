package com.evernote.task.model

import app.task.TaskRuleDao
import com.evernote.signIn
import com.evernote.task.sync.TaskRuleSyncHandler
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TaskRuleTest {

    @Test
    fun aSyncedRuleUpdateWithoutACopiedDateKeepsTheStoredOne() {
        signIn()
        val rules = TaskRuleDao()
        rules.saveRule(TaskRule().apply { ruleGuid = "rule-1"; isActive = true; copiedDate = 1_700_000_000_000 }).blockingFirst()

        TaskRuleSyncHandler().updateRule(TaskRule().apply { ruleGuid = "rule-1"; isActive = true; updateTime = 1_700_000_500_000 }, true)
            .blockingFirst()

        assertEquals(1_700_000_000_000, rules.getTaskRuleByRuleId("rule-1").blockingFirst().copiedDate)
    }
}
