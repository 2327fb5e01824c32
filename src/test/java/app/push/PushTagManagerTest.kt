package app.push

import com.evernote.signIn
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class PushTagManagerTest {

    private fun pushLogs() = ShadowLog.getLogsForTag("XGPushManager").map { it.msg }

    @Test
    fun aNewPayMethodDeletesTheTagOfTheOthersPayMethod() {
        val account = signIn()
        val prefs = account.accountInfo.sharedPreferences!!
        prefs.edit().putString("pay_method", "OTHERS").commit()
        PushTagManager.updatePayMethodTag(account)
        val othersTag = pushLogs().last { it.startsWith("setTag ") }.removePrefix("setTag ").substringBefore(":")

        prefs.edit().putString("pay_method", "WXPAY").commit()
        val before = pushLogs().size
        PushTagManager.updatePayMethodTag(account)

        // the tag set for the old pay method is among the pay tags deleted before WXPAY is set
        val deleted = pushLogs().drop(before).single { it.startsWith("deletePayMethod ") }
            .substringAfter("[").substringBefore("]").split(", ")
        assertTrue(deleted.toString(), othersTag in deleted)
    }
}
