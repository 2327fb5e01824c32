package edam;

/**
 * The service holds no object for a call: the identifier names the field that pointed at it
 * ("Note.guid"), the key is the value that was looked up.
 */
public class EDAMNotFoundException extends Exception {

    private String identifier;
    private String key;

    public EDAMNotFoundException() {
    }

    public EDAMNotFoundException(String identifier, String key) {
        this.identifier = identifier;
        this.key = key;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public String getMessage() {
        return "EDAMNotFoundException(identifier:" + identifier + ", key:" + key + ")";
    }
}
