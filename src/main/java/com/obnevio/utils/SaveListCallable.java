/*
 * Task that passes its key and list to ZipUtils.zipFiles when run and returns Unit; an IOException
 * from zipping propagates to whoever runs it.
 */
package com.obnevio.utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class SaveListCallable implements Callable {
    public SaveListCallable(String key, ArrayList list) {
        this.key = key;
        this.list = list;
    }

    @Override
    public final Object call() throws IOException {
        ZipUtils.zipFiles(this.key, this.list);
        return kotlin.Unit.INSTANCE;
    }

    public final String key;
    public final ArrayList list;
}
