/*
 * Turns content-provider change notifications for a URI into a Flowable of URI strings. Each
 * subscription registers its own ContentObserver, and its callbacks run on a HandlerThread that
 * all live subscriptions share. Cancelling a subscription unregisters its observer, and the last
 * cancellation quits the thread, so a later subscriber starts a new one.
 */
package com.meltarix.portal.android.onlinestorage.explorer

import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.HandlerThread
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import java.util.concurrent.atomic.AtomicInteger
import timber.log.Timber

class ContentObserverToRxJavaConverter(private val context: Context) {
    /**
     * Counts live subscriptions; it starts at 0, so the subscriber that moves it from 0 to 1
     * creates the thread and the one that moves it back to 0 quits it.
     */
    private val observedCounter = AtomicInteger(0)
    private var handlerThread: HandlerThread? = null

    @Synchronized
    fun observeUri(uri: Uri): Flowable<String> {
        return Flowable.create({ emitter ->
            // The first observer starts the handler thread shared by all observers. The lock is the
            // one unregister holds, so a departing observer cannot quit a thread just started.
            val looper = synchronized(this) {
                // getAndIncrement returns the old value, so only a subscriber that sees 0 starts a
                // thread; a second subscriber sees 1 and reuses the running looper.
                if (observedCounter.getAndIncrement() < 1) {
                    handlerThread = HandlerThread("ContentObserverThread").apply {
                        start()
                    }
                }
                handlerThread!!.looper
            }
            with(looper) {
                val handler = Handler(this)
                val observer =
                        AdapterContentObserver(handler, object : AsyncCallback<Uri?> {
                            override fun onChange(result: Uri?) {
                                // A null uri is emitted as the string "null", and LATEST
                                // backpressure keeps only the newest unconsumed value.
                                emitter.onNext(result.toString())
                            }
                        })
                // notifyForDescendants is true, so changes under child URIs also fire.
                context.contentResolver.registerContentObserver(uri, true, observer)

                Timber.d("Starting observing ContentObserver uri: $uri")

                emitter.setCancellable {
                    unregister(observer)
                }
            }
        }, BackpressureStrategy.LATEST)
    }

    @Synchronized
    private fun unregister(observer: AdapterContentObserver?) {
        observer?.let {
            context.contentResolver.unregisterContentObserver(it)
            Timber.d("Stopped observing ContentObserver uri")

            // decrementAndGet returns the new value, so going from 1 to 0 quits the thread once
            // its pending messages finish.
            if (observedCounter.decrementAndGet() < 1) {
                handlerThread?.quitSafely()
            }
        }
    }

    interface AsyncCallback<T> {
        fun onChange(result: T)
    }

    private class AdapterContentObserver(handler: Handler, val callable: AsyncCallback<Uri?>) : ContentObserver(handler) {
        override fun onChange(selfChange: Boolean, uri: Uri?) {
            callable.onChange(uri)
        }
    }
}
