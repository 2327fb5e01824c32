package profiles;

import com.evernote.messaging.recipient.RecipientItem;

/**
 * The answer to a business membership check: the checked person (user id, contact id and, when known,
 * name) and whether they belong to the current user's business.
 */
public interface MembershipCallback {
    void onMembershipResult(RecipientItem recipient, boolean accepted);
}
