/*
 * Maps a list of per-notebook sizes to a summary line: a pluralised notebook count, a middle dot,
 * then the formatted total size.
 */
package com.evernote.ui;

import java.util.List;

import com.evernote.ui.helper.DisplayUtils;
import com.obnevio.R;
import io.reactivex.functions.Function;

class NotebookCountFunction implements Function {
    final NotebooksPreferenceFragment fragment;

    NotebookCountFunction(NotebooksPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override // io.reactivex.functions.Function
    public Object apply(Object obj) throws Exception {
        // The input must be a List of Long. Each element is unboxed into the running sum.
        List<Long> list = (List) obj;
        long sum = 0;
        for (Long value : list) {
            sum += value;
        }
        // The count is the list size put in place of "N". For example, [1024, 2048] gives 2
        // notebooks and a total of 3072 passed to formatFileSize. An empty list gives 0 and 0.
        return fragment.plurals.format(R.string.plural_notebooks, "N", String.valueOf(list.size())) + " \u00b7 " + DisplayUtils.formatFileSize(sum);
    }
}
