package com.velvovik.sdk.base

import java.util.concurrent.CopyOnWriteArrayList

/**
 * A list of callbacks that may be changed while it is being walked.
 */
class CallbackList<T> : Iterable<T> {
    private val items = CopyOnWriteArrayList<T>()

    fun add(callback: T) {
        // Adding the same callback twice keeps one copy, so one remove undoes it.
        items.addIfAbsent(callback)
    }

    fun remove(callback: T) {
        items.remove(callback)
    }

    fun peek(): T? = items.firstOrNull()

    fun clear() {
        items.clear()
    }

    /** Calls [action] on this thread for each callback present now. */
    fun forEachDirect(action: (T) -> Unit) {
        // This walks a snapshot, so callbacks added during the walk are not called and removed
        // ones still are.
        for (item in items) action(item)
    }

    override fun iterator(): Iterator<T> = items.iterator()
}
