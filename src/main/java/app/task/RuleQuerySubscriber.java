/*
 * Defers TaskRuleDao.queryRule, with the captured id and flag, until subscription. It emits the
 * result once and completes. If queryRule throws, subscribe exits before any value is emitted.
 */
package app.task;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public final class RuleQuerySubscriber implements ObservableOnSubscribe {
    public final TaskRuleDao this$0;
    public final String $id;
    public final boolean $flag;

    public RuleQuerySubscriber(TaskRuleDao taskRuleDao, String id, boolean flag) {
        this.this$0 = taskRuleDao;
        this.$id = id;
        this.$flag = flag;
    }

    @Override
    public final void subscribe(ObservableEmitter observableEmitter) {
        observableEmitter.onNext(this.this$0.queryRule(this.$id, this.$flag));
        observableEmitter.onComplete();
    }
}
