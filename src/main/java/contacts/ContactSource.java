package contacts;

/**
 * Where people suggestions come from. RelatedPeople: the people the user already exchanged messages with (the
 * identities of the message senders the message sync stored), latest first.
 */
public enum ContactSource {
    RelatedPeople
}
