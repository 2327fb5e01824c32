package criteria;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Builds where clauses whose values are bound as arguments, never written into the SQL.
 */
public final class CriteriaFactory {

    private CriteriaFactory() {
    }

    /**
     * column = value; the column is written into the SQL, so it must be a column name or an
     * expression of the code's own.
     */
    public static Criteria eq(final String column, final String value) {
        return new Criteria() {
            @Override
            public Collection<String> args() {
                return Collections.singletonList(value);
            }

            @Override
            public String sql() {
                return column + "=?";
            }
        };
    }

    /**
     * Both clauses must hold; the arguments of the first come before those of the second.
     */
    public static Criteria and(final Criteria first, final Criteria second) {
        return new Criteria() {
            @Override
            public Collection<String> args() {
                List<String> args = new ArrayList<>(first.args());
                args.addAll(second.args());
                return args;
            }

            @Override
            public String sql() {
                return "(" + first.sql() + ") AND (" + second.sql() + ")";
            }
        };
    }
}
