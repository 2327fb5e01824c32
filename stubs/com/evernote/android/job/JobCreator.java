// Stand-in for android-job's JobCreator (com.evernote.android.job): makes the Job for a request's tag,
// or null for a tag it does not know.
package com.evernote.android.job;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface JobCreator {
    @Nullable
    Job create(@NonNull String tag);
}
