package app.provider;

import android.content.UriMatcher;
import android.net.Uri;

/**
 * Matches content URIs to the codes registered for their authority and path, as
 * {@link ProviderUriRegistry} builds the notes provider's table. A path segment "$" stands for one
 * row's guid (any text), "*" for any text and "#" for a number; at each depth the entries are
 * tried in the order they were added, so a literal segment added before a wildcard wins.
 */
public class ContentUriMatcher {

    private final UriMatcher matcher;

    public ContentUriMatcher(int noMatchCode) {
        matcher = new UriMatcher(noMatchCode);
    }

    public void addUri(String authority, String path, int code) {
        matcher.addURI(authority, path.replace("$", "*"), code);
    }

    public int match(Uri uri) {
        return matcher.match(uri);
    }
}
