/*
 * Routes posted events to handler objects by event class name. register scans a handler's methods,
 * including inherited ones, for the Handle annotation and files the handler under the annotated
 * event class's name. post looks that name up, scans each queued handler's methods again and
 * reflectively invokes the matching ones with the event. OnceEventHandler instances are dropped
 * from the queue after they run. release empties and nulls the map, after which post returns
 * without doing anything.
 */
package com.garnetix.engine.manager;

import com.garnetix.engine.GarnetixRunConfig;
import com.garnetix.event.Event;
import com.garnetix.event.Handle;
import com.garnetix.event.handler.EventHandler;
import com.garnetix.event.handler.OnceEventHandler;
import com.garnetix.utils.Logger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public class EventManager implements Manager {

    /**
     * Keys are fully qualified event class names from Class.getName(). Values are
     * ConcurrentLinkedQueue instances created by addHandler, which also serve as the lock objects.
     */
    public Map<String, Collection<EventHandler>> handlersByEvent;

    public EventManager() {
        handlersByEvent = new HashMap<String, Collection<EventHandler>>();
    }

    @Override
    public void init(GarnetixRunConfig config) {

    }

    @Override
    public void release() {
        if (handlersByEvent != null) {
            handlersByEvent.clear();
            handlersByEvent = null;
        }
    }

    /**
     * Adds the handler under each event named by an annotated method. Methods without Handle are
     * ignored, so a handler with none is never stored.
     */
    public void register(EventHandler handler) {
        Method[] methods = getAllMethods(handler.getClass());
        for (Method method : methods) {
            Handle annotation = method.getAnnotation(Handle.class);
            if (annotation != null) {
                addHandler(annotation.value().getName(), handler);
            }
        }
    }

    public void unregister(EventHandler handler) {
        Method[] methods = getAllMethods(handler.getClass());
        for (Method method : methods) {
            Handle annotation = method.getAnnotation(Handle.class);
            if (annotation != null) {
                removeHandler(annotation.value().getName(), handler);
            }
        }
    }

    /**
     * Matching is by exact class name: an instance of a subclass of the annotated event class
     * looks up the subclass's own name and reaches no handler filed under the parent.
     */
    public <T extends Event> void post(T event) {
        String eventName = event.getClass().getName();

        if (handlersByEvent == null) {
            return;
        }

        Collection<EventHandler> handlers = handlersByEvent.get(eventName);
        if (handlers == null) {
            return;
        }

        // removeHandler below locks this same queue. Java monitors are reentrant, so the nested
        // lock does not block, and the queue's weakly consistent iterator does not throw when an
        // element is removed mid-loop.
        synchronized (handlers) {
            for (EventHandler handler : handlers) {
                for (Method method : getAllMethods(handler.getClass())) {
                    Handle annotation = method.getAnnotation(Handle.class);
                    if ((annotation != null) && eventName.equals(annotation.value().getName())) {
                        try {
                            method.setAccessible(true);
                            // setAccessible lets private annotated methods run. If a method's
                            // parameter cannot accept this event, the call throws; the exception
                            // is logged and the loop goes on.
                            method.invoke(handler, event);
                        } catch (Exception e) {
                            Logger.logWarnTagged("EventManager", "Cannot invoke this method : " + method.getName());
                            Logger.logException(e);
                        }
                        // One-shot handlers are removed after their first invocation
                        if (handler instanceof OnceEventHandler) {
                            // Removal comes after the catch, so it happens even when the call
                            // threw. Other matching methods of the same handler still run during
                            // this post.
                            removeHandler(annotation.value().getName(), handler);
                        }
                    }
                }
            }
        }
    }

    /**
     * The queue for an event name is created lazily, when its first handler arrives.
     */
    public void addHandler(String eventName, EventHandler handler) {
        Collection<EventHandler> handlerList = handlersByEvent.get(eventName);

        if (handlerList == null) {
            handlerList = new ConcurrentLinkedQueue<EventHandler>();
            handlersByEvent.put(eventName, handlerList);
        }

        synchronized (handlerList) {
            handlerList.add(handler);
        }
    }

    public void removeHandler(String eventName, EventHandler handler) {
        Collection<EventHandler> handlerList = handlersByEvent.get(eventName);

        if (handlerList == null) {
            return;
        }

        synchronized (handlerList) {
            // remove takes out one equal element. A queue left empty stays in the map.
            if (handlerList.contains(handler)) {
                handlerList.remove(handler);
            }
        }
    }

    /**
     * Returns an array of Method objects reflecting all the methods
     * declared by the given class and by each of its superclasses.
     *
     * @param clazz the class to start from
     * @return the declared methods of the class and its superclasses
     */
    public static Method[] getAllMethods(Class<?> clazz) {
        List<Method> methodList = new ArrayList<Method>();

        // Walks up to and including Object, so private and overridden superclass methods are
        // returned too. A null class yields an empty array.
        for (; (clazz != null); clazz = clazz.getSuperclass()) {
            for (Method method : clazz.getDeclaredMethods()) {
                methodList.add(method);
            }
        }

        return methodList.toArray(new Method[methodList.size()]);
    }
}
