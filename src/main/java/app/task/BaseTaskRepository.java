/*
 * Base for task repositories; it gives each subclass the current account from the shared account
 * manager.
 */
package app.task;

import com.evernote.client.Account2;
import com.evernote.util.AccountUtils;

public abstract class BaseTaskRepository<M> {

    public static final int DEFAULT_VALUE = 0;

    public Account2 getAccount() {
        return AccountUtils.accountManager().getAccount();
    }
}
