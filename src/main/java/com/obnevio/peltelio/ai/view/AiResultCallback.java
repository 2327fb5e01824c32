/*
 * Parses the JSON string from the AI write flow into an AIResult and hands it to an optional
 * Kotlin callback after logging the raw string. A null string and a string that fails to parse
 * both reach the callback as null, so the callback cannot tell them apart. With no callback set,
 * the string is only logged.
 */
package com.obnevio.peltelio.ai.view;

import kotlin.jvm.functions.Function1;

import com.google.gson.internal.Primitives;
import com.obnevio.peltelio.ai.data.entity.AIResult;
import com.obnevio.utils.GsonUtils;

public final class AiResultCallback implements androidx.core.util.Consumer {
    public final Function1 callback;

    public AiResultCallback(Function1 callback) {
        this.callback = callback;
    }

    @Override
    public final void accept(Object obj) {
        Function1 callback = this.callback;
        String aiResult = (String) obj;
        logging3.Timber logger = logging3.Timber.INSTANCE;
        Object fallback = null;
        if (logging3.Timber.isLoggable(4, null)) {
            logging3.Timber.log(4, null, null, "ai write result=" + aiResult + ' ');
        }
        if (aiResult == null) {
            if (callback != null) {
                callback.invoke(null);
            }
        } else {
            Object outcome;
            try {
                Object parsed = GsonUtils.INSTANCE.getGson().fromJson(aiResult, AIResult.class);
                // Primitives.wrap returns a non-primitive class unchanged, so this is a plain
                // checked cast to AIResult.
                outcome = Primitives.wrap(AIResult.class).cast(parsed);
            } catch (Throwable throwable) {
                outcome = fallback;
            }
            // A failed parse is reported to the callback as null
            AIResult result = (AIResult) outcome;
            if (callback != null) {
                callback.invoke(result);
            }
        }
    }
}
