/*
 * Finds a component of a requested class by walking outward from a fragment, activity, application
 * or other context toward the application. At each stage it first takes a ComponentHolder's own
 * component, then asks the factories registered for that stage. It returns the first result that
 * is an instance of the class. Factories live in shared lists on this singleton and are searched
 * in registration order, so an earlier registration wins over a later one for the same type.
 */
package app.component

import android.app.Activity
import android.app.Application
import android.content.Context
import androidx.fragment.app.Fragment
import system.activity.ComponentHolder

object ComponentResolver {
    private val applicationFactories = ArrayList<ApplicationComponentFactory<*>>()
    private val activityFactories = ArrayList<ActivityComponentFactory<*>>()
    private val fragmentFactories = ArrayList<FragmentComponentFactory<*>>()

    /**
     * Calls create on each application factory in turn until one returns an instance of clazz;
     * with no factories or no match it returns null.
     */
    private fun <T> findInApplication(clazz: Class<T>, application: Application): T? {
        for (factory in applicationFactories) {
            val component = factory.create(application)
            if (clazz.isInstance(component)) {
                return component as T
            }
        }
        return null
    }

    fun registerActivityFactory(factory: ActivityComponentFactory<*>) {
        activityFactories.add(factory)
    }

    fun registerFragmentFactory(factory: FragmentComponentFactory<*>) {
        fragmentFactories.add(factory)
    }

    fun <T> getFromContext(context: Context, clazz: Class<T>): T {
        return resolve(context, clazz)
    }

    fun <T> getFromFragment(fragment: Fragment, clazz: Class<T>): T {
        return resolve(fragment, clazz)
    }

    fun <T> resolve(any: Any, clazz: Class<T>): T {
        // The starting object's own holder component is consulted only when it is an Application;
        // from the second object on, every ComponentHolder in the chain is consulted.
        var skipHolder = any !is Application
        var searchInApplication = true
        var current: Any? = any
        while (current != null) {
            if (!skipHolder && current is ComponentHolder) {
                // Only a starting Application asks its factories before its holder component; that
                // application then reaches the Application branch below and calls the factories
                // once more.
                if (searchInApplication && current is Application) {
                    val fromApp = findInApplication(clazz, current as Application)
                    if (fromApp != null) return fromApp
                }
                val fromHolder = current.component
                if (clazz.isInstance(fromHolder)) {
                    return fromHolder as T
                }
            }
            searchInApplication = false
            skipHolder = false
            when (current) {
                is Fragment -> {
                    // first component of the requested type made by a fragment factory
                    val fromFragment = fragmentFactories.firstNotNullOfOrNull {
                        it.create(current as Fragment).takeIf { component -> clazz.isInstance(component) }
                    }
                    if (fromFragment != null) return fromFragment as T
                    // A nested fragment climbs to its parent fragment; a top-level one moves to
                    // its context, and a null context ends the walk.
                    current = (current as Fragment).parentFragment ?: (current as Fragment).context
                }
                is Activity -> {
                    // first component of the requested type made by an activity factory
                    val fromActivity = activityFactories.firstNotNullOfOrNull {
                        it.create(current as Activity).takeIf { component -> clazz.isInstance(component) }
                    }
                    if (fromActivity != null) return fromActivity as T
                    current = (current as Activity).application
                }
                is Application -> {
                    val fromApp = findInApplication(clazz, current as Application)
                    if (fromApp != null) return fromApp
                    current = null
                }
                is Context -> {
                    current = current.applicationContext
                }
                else -> {
                    current = null
                }
            }
        }
        // Reached when the chain runs out, for example at a fragment with no parent and no
        // context, without any match.
        throw IllegalStateException("Couldn't find component with type $clazz")
    }
}
