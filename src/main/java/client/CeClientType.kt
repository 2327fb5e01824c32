package client

/**
 * Which web client a template view hosts: the note editor's UNO client or the PELTELIO one. Passed
 * in intents and arguments as a Serializable.
 */
enum class CeClientType {
    UNO,
    PELTELIO
}
