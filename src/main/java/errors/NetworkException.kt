package errors

/** A request was not sent because the device has no network connection. */
class NetworkException : Exception()
