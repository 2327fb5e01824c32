package app.task;

import fs.u_2;
import fs.v_2;

public final class RuleQuerySubscriber implements v_2 {
    public final TaskRuleDao this$0;
    public final String $id;
    public final boolean $flag;

    public RuleQuerySubscriber(TaskRuleDao taskRuleDao, String id, boolean flag) {
        this.this$0 = taskRuleDao;
        this.$id = id;
        this.$flag = flag;
    }

    @Override
    public final void subscribe(u_2 observableEmitter) {
        // The rule is queried again on every subscription. One value is emitted, then the emitter
        // completes.
        observableEmitter.onNext(this.this$0.queryRule(this.$id, this.$flag));
        observableEmitter.onComplete();
    }
}
