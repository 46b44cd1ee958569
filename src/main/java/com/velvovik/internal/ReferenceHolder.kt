package com.velvovik.internal

import java.lang.ref.WeakReference

/**
 * Holds one weak reference that its owner replaces or clears.
 */
class ReferenceHolder<T>(@Volatile var ref: WeakReference<T>?) {

    var reference: WeakReference<T>?
        get() = ref
        set(value) {
            ref = value
        }

    var value: WeakReference<T>?
        get() = ref
        set(value) {
            ref = value
        }

    var activityRef: WeakReference<T>?
        get() = ref
        set(value) {
            ref = value
        }

    fun get(): T? = ref?.get()
}
