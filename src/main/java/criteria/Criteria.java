package criteria;

import java.util.Collection;

/**
 * A where clause with its bind values: one value for each '?' in sql(), in order.
 */
public interface Criteria {

    Collection<String> args();

    String sql();
}
