package edam;

/**
 * The service refused contacts of a message or share request as invalid.
 */
public class InvalidContactsException extends Exception {
}
