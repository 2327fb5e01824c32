// Copied to the account script folder at startup (Evernote.copyScriptFiles); no page of this build loads it.
