package com.evernote.publicinterface;

/**
 * The notes provider's contract under the name some callers use; everything is {@link ProviderContract}'s.
 */
public final class EvernoteContract extends ProviderContract {
}
