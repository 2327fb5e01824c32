/*
 * Declares a member-less interface, so implementing it adds no methods to a class.
 */
package com.obnevio.ai.talk.service

interface TalkServiceMarker {
}
