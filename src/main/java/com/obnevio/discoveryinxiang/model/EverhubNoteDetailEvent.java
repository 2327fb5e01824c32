/*
 * Empty class with no fields or methods; only its type carries meaning.
 */
package com.obnevio.discoveryinxiang.model;

public class EverhubNoteDetailEvent {
}
