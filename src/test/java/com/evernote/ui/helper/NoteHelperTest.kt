package com.evernote.ui.helper

import app.image.NoteShareResult
import app.image.SharePrivilege
import com.evernote.signIn
import com.evernote.thrift.protocol.TBinaryProtocol
import com.evernote.thrift.protocol.TField
import com.evernote.thrift.protocol.TType
import com.evernote.thrift.transport.TTransport
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
class NoteHelperTest {

    @Test
    fun aSavedNoteShareListsTheRecipientUnderTheRecipientsUserId() {
        val helper = signIn().uiHelper

        // as MessageSyncService stores what createOrUpdateSharedNotes answered: user 1 shared it with identity 7 of user 42
        helper.saveNoteShares("n1", listOf(sharedNote(sharerUserId = 1, identityId = 7, recipientUserId = 42)))

        val recipient = helper.getNoteRecipients("n1").single()
        assertEquals(42, recipient.userId)
        assertEquals(7L, recipient.identityId)
    }

    /** The service's SharedNote as it comes over the wire (thrift binary), read as the note store client reads it. */
    private fun sharedNote(sharerUserId: Int, identityId: Long, recipientUserId: Int): NoteShareResult {
        val wire = object : TTransport() {
            val sent = ByteArrayOutputStream()
            val received by lazy { ByteArrayInputStream(sent.toByteArray()) }
            override fun write(buf: ByteArray, off: Int, len: Int) = sent.write(buf, off, len)
            override fun read(buf: ByteArray, off: Int, len: Int) = received.read(buf, off, len)
            override fun flush() {}
            override fun close() {}
        }
        TBinaryProtocol(wire).apply {
            writeFieldBegin(TField("sharerUserID", TType.I32, 1)); writeI32(sharerUserId)
            writeFieldBegin(TField("recipientIdentity", TType.STRUCT, 2))
            writeFieldBegin(TField("id", TType.I64, 1)); writeI64(identityId)
            writeFieldBegin(TField("userId", TType.I32, 3)); writeI32(recipientUserId)
            writeByte(TType.STOP)
            writeFieldBegin(TField("privilege", TType.I32, 3)); writeI32(SharePrivilege.READ_NOTE.value)
            writeByte(TType.STOP)
        }
        return NoteShareResult().apply { read(TBinaryProtocol(wire)) }
    }
}
