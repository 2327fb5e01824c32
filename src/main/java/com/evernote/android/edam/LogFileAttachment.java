package com.evernote.android.edam;

import android.net.Uri;

import com.evernote.client.Account2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import edam.Data;
import logging2.Logger2;

/**
 * A log file sent with a support ticket: the bytes behind the uri (read through the app's content
 * resolver), their size and MD5 hash. A null bodyHash is computed from the bytes. A file that cannot
 * be read is logged and leaves the attachment without a body, so the ticket still goes out.
 */
public class LogFileAttachment extends Data {

    private static final Logger2 LOG = Logger2.forClass(LogFileAttachment.class);

    public LogFileAttachment(Account2 account, byte[] bodyHash, Uri uri) {
        byte[] body;
        try {
            body = readAll(uri);
        } catch (IOException | SecurityException e) {
            LOG.error("cannot read the log file " + uri + " of account " + account.getAccountId(), e);
            return;
        }
        setBody(body);
        setSize(body.length);
        setBodyHash(bodyHash != null ? bodyHash : md5(body));
    }

    private static byte[] readAll(Uri uri) throws IOException {
        try (InputStream in = com.evernote.Evernote.getAppContext().getContentResolver().openInputStream(uri)) {
            if (in == null) {
                throw new IOException("cannot open " + uri);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static byte[] md5(byte[] body) {
        try {
            return MessageDigest.getInstance("MD5").digest(body);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
