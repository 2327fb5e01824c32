/*
 * Signals failure by its type alone; it carries no message and no cause.
 */
package com.evernote

class ProcessingException : Exception()
