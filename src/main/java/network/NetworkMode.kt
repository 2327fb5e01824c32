package network

/**
 * The network mode a scan pen (Pro Plus) reports after its TCP endpoint, "ip:port:mode:ssid":
 * 0 when it is on Wi-Fi, 1 when it is on Ethernet.
 */
const val NETWORK_MODE_ETHERNET = 1

/** Whether this reported network mode is Ethernet. */
fun Int.isEthernetMode(): Boolean = this == NETWORK_MODE_ETHERNET
