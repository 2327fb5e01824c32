/*
 * Receives the Boolean outcome of private-lock verification and logs it. On success it posts a
 * PrivateLockMaskEvent, carrying false and the fragment's note guid, to the shared event bus.
 */
package com.evernote.ui.note;

import app.functional.UnaryFunction;

import com.obnevio.privatelock.bean.PrivateLockMaskEvent;

import events.EventBus;
import logging2.Logger2;

class PrivateLockVerifyCallback implements UnaryFunction {
    final SingleNoteFragment fragment;

    PrivateLockVerifyCallback(SingleNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Object invoke(Object obj) {
        // A null result would throw when unboxed at the if; a false result is only logged.
        Boolean verified = (Boolean) obj;
        Logger2 logger = SingleNoteFragment.LOGGER;
        StringBuilder sb = new StringBuilder();
        sb.append(" 验证结果:");
        sb.append(verified);
        logger.debug(sb.toString(), (Throwable) null);
        if (verified) {
            EventBus.getInstance().post(new PrivateLockMaskEvent(false, fragment.getNoteGuid()));
        }
        return null;
    }
}
