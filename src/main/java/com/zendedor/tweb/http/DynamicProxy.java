/*
 * Invocation handler for a proxy that passes each call straight through to one target object.
 */
package com.zendedor.tweb.http;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Forwards every IHttpProcessor call to the real processor given to HttpUtils.init.
 */
public class DynamicProxy implements InvocationHandler {
    private final Object target;

    public DynamicProxy(Object target) {
        this.target = target;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            // Unwrapping lets callers see the target's own exception instead of
            // InvocationTargetException.
            throw e.getCause();
        }
    }
}
