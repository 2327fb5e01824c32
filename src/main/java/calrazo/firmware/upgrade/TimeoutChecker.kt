/*
 * Runs on each 5-second timer tick: if sentCount has not changed since the last tick and is
 * nonzero, it aborts the transfer; otherwise it records the current count.
 */
package calrazo.firmware.upgrade

import io.reactivex.functions.Consumer
import logging3.Timber as Logger

// 定时检查：两次检查之间计数未变化则视为传输超时
internal object TimeoutChecker : Consumer<Long> {
    override fun accept(tick: Long?) {
        if (FirmwareUpgrader.sentCount == FirmwareUpgrader.ackCount && FirmwareUpgrader.sentCount != 0) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "[EVER_PIN] - upgrade transfer data timeout!")
            }
            FirmwareUpgrader.notifyTransferError()
        } else {
            // ackCount holds the sentCount seen on the previous tick, for the next comparison.
            FirmwareUpgrader.ackCount = FirmwareUpgrader.sentCount
        }
    }
}
