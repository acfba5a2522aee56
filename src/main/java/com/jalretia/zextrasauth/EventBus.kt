/*
 * Carries app-wide events such as login errors from producers to whoever collects events, as a
 * SharedFlow with no replay.
 */
package com.jalretia.zextrasauth

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow

@Singleton
class EventBus @Inject constructor() {
    /**
     * tryEmit returns without suspending while buffer slots are free. With no collector the event
     * is dropped, since nothing is replayed.
     */
    private val _events = MutableSharedFlow<AppEvent>(extraBufferCapacity = 8)
    val events: Flow<AppEvent> = _events.asSharedFlow()

    fun produceEvent(event: AppEvent) {
        _events.tryEmit(event)
    }

    sealed class AppEvent {
        data class ErrorEvent(val message: String) : AppEvent()
    }
}
