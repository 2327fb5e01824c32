package params;

import java.util.Map;

/**
 * Supplies the extra parameters a device request carries (the account's auth token, ...); read
 * again for each request, so the values follow account changes.
 */
public interface ParamsProvider {

    /** The parameters by name. */
    Map<String, String> getParams();
}
