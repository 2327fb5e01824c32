package com.evernote.crypto

/**
 * An encrypted span the user asked to decrypt: its cipher text, the cipher it was made with
 * ("AES" or the default one) and the passphrase hint shown in the password dialog.
 */
class DecryptionRequest(val encryptedText: String, val cipher: String, val hint: String)
