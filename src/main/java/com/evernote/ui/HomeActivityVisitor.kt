/*
 * Contract for code that acts on a HomeActivity passed to visit.
 */
package com.evernote.ui

interface HomeActivityVisitor {
	fun visit(act: HomeActivity)
}
