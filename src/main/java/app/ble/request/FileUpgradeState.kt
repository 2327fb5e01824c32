/*
 * A closed set of three singleton upgrade phases, each overriding toString with a fixed label, so
 * a when over them needs no else branch.
 */
package app.ble.request

sealed class FileUpgradeState {
    object Downloading: FileUpgradeState() {
        override fun toString(): String = "DownloadingFile"
    }

    object TransferringViaBle: FileUpgradeState() {
        override fun toString(): String = "TransferringFileViaBLE"
    }

    object MarkerSelfUpgrading: FileUpgradeState() {
        override fun toString(): String = "MarkerSelfUpgrade"
    }
}
