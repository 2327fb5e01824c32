package functions;

/**
 * Scores an item for RxFilters.byScore: a negative score leaves the item out, a higher score puts it
 * before items that score lower.
 */
public interface ScoreFunction {
    int apply(Object value) throws Exception;
}
