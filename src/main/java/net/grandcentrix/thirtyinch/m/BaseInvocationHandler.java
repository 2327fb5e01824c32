/*
 * Base for dynamic-proxy handlers. invoke answers hashCode(), equals(Object) and toString() itself
 * and forwards every other call to handleInvocation. A proxy's identity is its handler's identity,
 * and the subclass's toString also serves as the proxy's toString.
 */
package net.grandcentrix.thirtyinch.m;

import androidx.annotation.Nullable;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;

public abstract class BaseInvocationHandler implements
        InvocationHandler {

    private static final Object[] EMPTY_ARGS = new Object[0];

    protected abstract Object handleInvocation(Object proxy, Method method, Object[] args) throws Throwable;

    public abstract String toString();

    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public final Object invoke(final Object proxy, final Method method, @Nullable Object[] args) throws Throwable {
        // Calls with no arguments arrive as null, so this substitution keeps the length checks
        // below from failing.
        if (args == null) {
            args = EMPTY_ARGS;
        }
        // super.hashCode is Object's identity hash of this handler, so all proxies that share one
        // handler hash alike.
        if (args.length == 0 && method.getName().equals("hashCode")) {
            return super.hashCode();
        } else if (args.length == 1 && method.getName().equals("equals") && method.getParameterTypes()[0] == Object.class) {
            final Object otherObj = args[0];
            if (otherObj == null) {
                return false;
            } else if (proxy == otherObj) {
                return true;
            } else {
                Class<?> thisClass = proxy.getClass();

                boolean isSameClass = thisClass.isInstance(otherObj);
                // The other object passes if it is an instance of this proxy class, or if it is a
                // proxy with the same interfaces in the same order.
                boolean isAlsoRecursiveProxy = Proxy.isProxyClass(otherObj.getClass()) && Arrays.equals(otherObj.getClass().getInterfaces(), thisClass.getInterfaces());

                if (!isSameClass && !isAlsoRecursiveProxy) {
                    return false;
                }                else {
                    // Object identity: this is true only when the other proxy uses this very
                    // handler.
                    return super.equals(Proxy.getInvocationHandler(otherObj));
                }
            }
        } else if (args.length == 0 && method.getName().equals("toString")) {
            return toString();
        } else {
            return handleInvocation(proxy, method, args);
        }
    }
}
