/*
 * Gives callers a builder for an account's AccountComponent.
 */
package com.evernote.client

interface AccountHolder {

    fun getAccountComponentBuilder(): AccountComponent.Builder
}
