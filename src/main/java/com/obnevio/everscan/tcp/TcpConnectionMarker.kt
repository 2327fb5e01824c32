/*
 * Declares an empty interface with no members, usable only as a type marker.
 */
package com.obnevio.everscan.tcp

interface TcpConnectionMarker
