/*
 * Wraps a LiveData payload so getContentIfNotHandled gives it to the first caller only and null
 * after that. EventObserver runs its callback only on that first read.
 */
package com.jalretia.zextrasauth.common

import androidx.lifecycle.Observer

/**
 * A value handed out once, for one-shot LiveData events (navigation, messages).
 */
open class Event<out T>(private val content: T) {
    private var hasBeenHandled = false

    fun getContentIfNotHandled(): T? {
        if (hasBeenHandled) return null
        hasBeenHandled = true
        return content
    }
}

class EventObserver<T>(private val onEventUnhandledContent: (T) -> Unit) : Observer<Event<T>> {
    override fun onChanged(value: Event<T>) {
        value.getContentIfNotHandled()?.let(onEventUnhandledContent)
    }
}
