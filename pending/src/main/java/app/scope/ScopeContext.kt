/*
 * Holds a scope's active flag, callback and definition collections, and two constructor flags;
 * createDefinition ORs those flags with its arguments to build a c_2.
 */
package app.scope

import org.koin.core.scope.c_2

class ScopeContext(private val root : Boolean, private val separate : Boolean)
{
	val registry : gy.a_2 = c_2.a()
	var isActive : Boolean = false

	val callbacks = ArrayList<gy.a_2>()

	val definitions = HashSet<org.koin.core.definition.a_2<*>>()


	fun createDefinition(
		override: Boolean, ignoreForFlatten: Boolean): org.koin.core.definition.c_2
	{
		val c = org.koin.core.definition.c_2(this.root || ignoreForFlatten, this.separate || override)
		return c
	}
}
