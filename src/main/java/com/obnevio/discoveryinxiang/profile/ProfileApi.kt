/*
 * Declares an empty interface with no members, which ProfileRequest implements.
 */
package com.obnevio.discoveryinxiang.profile

interface ProfileApi
