package com.meltarix.portal.android.onlinestorage.search

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * The events of one class posted on the EventBus, as a stream while it is subscribed.
 */
class EventBusToRxJavaConverter {

    /**
     * Each subscription registers its own subscriber, and cancelling the stream unregisters it.
     * BUFFER keeps every event until it is taken, with no bound.
     */
    fun <T : Any> observeEventBus(eventClass: Class<T>): Flowable<T> = Flowable.create({ emitter ->
        val subscriber = Subscriber { event -> if (eventClass.isInstance(event)) emitter.onNext(eventClass.cast(event)!!) }
        EventBus.getDefault().register(subscriber)
        emitter.setCancellable { EventBus.getDefault().unregister(subscriber) }
    }, BackpressureStrategy.BUFFER)

    class Subscriber(private val onPosted: (Any) -> Unit) {
        @Subscribe
        fun onEvent(event: Any) = onPosted(event)
    }
}
