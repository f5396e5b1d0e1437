/*
 * Builds a dynamic proxy implementing the given interface. Each call on it goes first to the
 * listener set by setListener, then to every listener in the set, all inside a tracer. The handler
 * always returns null, so the interface's methods must return void or a reference type; a
 * primitive return would fail.
 */
package com.facebook.widget.listeners;

import com.facebook.debug.tracer.Tracer;
import com.google.common.base.Throwables;
import com.google.common.collect.Sets;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Set;

public class BetterViewListener<T> {
    private final Class<?> TAG = BetterViewListener.class;
    private static final boolean EXTREMELY_VERBOSE_LOGGING = false;

    /**
     * Duplicates are ignored and the delivery order is unspecified.
     */
    private final Set<T> listenerSet = Sets.newHashSet();
    private final T proxy;

    private T listener;

    public BetterViewListener(Class<T> listener) {
        InvocationHandler handler = new InvocationHandler() {

            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                forwardEvents(proxy, method, args);
                return null;
            }
        };

        // The class passed in must be an interface for Proxy to accept it.
        this.proxy = (T) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] { listener }, handler);
    }

    public T getProxyListener() {
        return this.proxy;
    }

    private void forwardEvents(Object proxy, Method method, Object[] args) {
        final Tracer tracer = Tracer.startTracer("forwarding events");
        if (listener != null) {
            forwardEvent(listener, method, args);
        }
        // A listener that is both set and added receives each event twice.
        for (T listener : listenerSet) {
            forwardEvent(listener, method, args);
        }
        tracer.stopAndReturnElapsedMs();
    }

    private void forwardEvent(T listener, Method method, Object[] args) {
        try {
            // A listener's exception is rethrown unchecked, and the listeners after it do not
            // receive the event.
            method.invoke(listener, args);
        } catch (IllegalAccessException e) {
            throw Throwables.propagate(e);
        } catch (InvocationTargetException e) {
            throw Throwables.propagate(e);
        }
    }

    public void setListener(T listener){
        this.listener = listener;
    }

    public void addListener(T listener) {
        listenerSet.add(listener);
    }

    public void removeListener(T listener) {
        listenerSet.remove(listener);
    }

}
