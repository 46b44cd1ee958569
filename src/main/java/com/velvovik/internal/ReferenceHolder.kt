package com.velvovik.internal

import java.lang.ref.WeakReference

/**
 * Holds one weak reference that its owner replaces or clears.
 */
class ReferenceHolder<T>(@Volatile var ref: WeakReference<T>?) {

    /**
     * Null when no reference is held or its object has been collected. Being volatile, a replaced
     * or cleared ref is seen by other threads at once.
     */
    fun get(): T? = ref?.get()
}
