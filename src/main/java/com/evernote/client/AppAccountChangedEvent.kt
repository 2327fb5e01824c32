/*
 * Value carrying the current account and whether the UI should refresh, with equality, hashing and
 * text built from both fields. Accounts compare through Account2.equals, so two events for the
 * same entry match even when they hold different account objects.
 */
package com.evernote.client

class AppAccountChangedEvent(val currentAccount: Account2, val shouldRefreshUI: Boolean) {

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is AppAccountChangedEvent) {
            return false
        }
        if (this.currentAccount != other.currentAccount) {
            return false
        }
        return if (this.shouldRefreshUI != other.shouldRefreshUI) false else true
    }

    override fun hashCode(): Int {
        // For an account hashing to 155 with refresh true, the result is 155*31+1 = 4806.
        val i = ((this.currentAccount.hashCode() * 31) + if (this.shouldRefreshUI) 1 else 0 )
        return i
    }

    override fun toString(): String {
        val stringBuilder = StringBuilder()
        stringBuilder.append("AppAccountChangedEvent(").append("currentAccount=").append(this.currentAccount)
                .append(", shouldRefreshUI=").append(this.shouldRefreshUI)
                .append(')');
        return stringBuilder.toString()
    }
}
