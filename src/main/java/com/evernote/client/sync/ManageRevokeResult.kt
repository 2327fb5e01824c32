/*
 * Immutable value pairing the remote notebooks to wipe with the non-linked notebooks.
 */
package com.evernote.client.sync

data class ManageRevokeResult(
        val remoteNbsToWipe: List<String>,
        val nonLinkedNotebooks: List<String>
)
