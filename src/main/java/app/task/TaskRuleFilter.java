/*
 * Function whose check depends on kind. Kind 0 tests whether a TaskRule's ruleGuid equals the
 * stored string, and any other kind delegates to RalveRixNotebookPickActivity.filterPage.
 */
package app.task;

import kotlin.jvm.functions.Function1;

import com.evernote.task.model.TaskRule;
import com.obnevio.ralverix.activity.RalveRixNotebookPickActivity;
import com.obnevio.ralverix.bean.RalveRixNoteBookPageBean;

public final class TaskRuleFilter implements Function1 {
  public final int kind;
  public final Object value;

  public TaskRuleFilter(Object obj, int i) {
    this.kind = i;
    this.value = obj;
  }

  @Override
  public final Object invoke(Object obj) {
    switch (kind) {
      case 0: {
        // equals is called on the stored value, so a null value throws NullPointerException, while
        // a null ruleGuid just gives false.
        return ((String) value).equals(((TaskRule) obj).ruleGuid);
      }
      default:{
        return RalveRixNotebookPickActivity.filterPage((RalveRixNotebookPickActivity) value, (RalveRixNoteBookPageBean) obj);
      }
    }
  }
}
