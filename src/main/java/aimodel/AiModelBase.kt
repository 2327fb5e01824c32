package aimodel

/**
 * The base of the events that the AI editor reports (status changes, errors); handlers tell them
 * apart by their type.
 */
abstract class AiModelBase
