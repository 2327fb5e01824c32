package service

/** The service an account talks to, as far as its callers need it: the host its stores are reached at. */
interface ServiceInfo {
    fun getServiceHost(): String
}
